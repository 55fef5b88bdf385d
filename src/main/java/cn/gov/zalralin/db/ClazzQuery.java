/*
 * Maps one annotated class to one table and runs select, update, delete and insert statements on a
 * connection it is given. The constructor picks the class's @Column fields, filtered by include
 * and exclude names, into an ordered column list. That order drives the select list, the reading
 * of result columns into new instances, and the placeholders bound in updates and inserts.
 * Criteria, orders and group-by fields collect until buildSqlString caches its text, so they must
 * be added before the first select. Errors are logged rather than thrown, except from inserts, and
 * the connection is never closed here.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.db.annotation.Column;
import cn.gov.zalralin.db.annotation.Id;
import cn.gov.zalralin.db.annotation.Table;
import cn.gov.zalralin.wh.log.Log;
import cn.gov.zalralin.wh.log.LogFactory;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * 该类用于对数据库符合条件的数据进行查询
 * @param <T>
 */
public class ClazzQuery<T> {
    private static final Log log = LogFactory.getLog(ClazzQuery.class);
    private Class<T> mappingClass; // 查询的类
    private Connection conn; // 数据库连接
    /**
     * Null until buildSqlString first runs. Afterwards it holds the finished select and is
     * returned unchanged, so later criteria, orders or group-by settings don't reach selects.
     */
    private StringBuilder sql = null; // 用于查询的sql语句的缓存
    /**
     * Order follows getDeclaredFields, which promises no particular order. Every statement builder
     * and binder below walks this same list, so they stay in step with each other.
     */
    private ArrayList<CColumn> columns = new ArrayList<CColumn>(); // 待查询的类的字段
    private ArrayList<Criteria> criterias = new ArrayList<Criteria>(); // 用于查询条件筛选
    private ArrayList<Order> orders = new ArrayList<Order>(); // 用于查询结果排序
    private String table; // 该字段为需要查询的表的名称
    /**
     * Extra columns that are appended to the select list after the mapped columns and also listed
     * in group by; null or empty means none.
     */
    private String[] groupBy;

    public ClazzQuery(Connection con, Class<T> queryClazz, String _table,
            String[] _include, String[] _exclude) {
        this.mappingClass = queryClazz;
        conn = con;
        table = _table;
        // A null table falls back to the @Table name, or else the simple class name plus "s"; for
        // example, User gives Users.
        if (_table == null) {
            Table tab = mappingClass.getAnnotation(Table.class);
            if (tab != null) {
                table = tab.name();
            } else {
                table = mappingClass.getSimpleName() + "s";
            }
        }
        String[] incols = null;
        String[] excols = null;
        // Sorted copies allow binarySearch below and leave the caller's arrays untouched; an empty
        // array counts as no filter.
        if (_include != null && _include.length > 0) {
            incols = _include.clone();
            Arrays.sort(incols);
        }
        if (_exclude != null && _exclude.length > 0) {
            excols = _exclude.clone();
            Arrays.sort(excols);
        }

        // Only fields declared on this class itself are scanned, not inherited ones.
        Field[] fields = mappingClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // 类的字段中只有含有Column标记的字段才参与查询
            if (fields[i].isAnnotationPresent(Column.class)) { 
                Field f = fields[i];
                Column col = f.getAnnotation(Column.class);
                String colName = col.name();
                // Exclusion wins when a name is in both lists. With an include list, only listed
                // names are kept; for example, include {"name"} over fields id and name keeps just
                // name.
                if (excols != null
                        && Arrays.binarySearch(excols, colName) >= 0) {
                    // nothing to do
                } else if (incols != null) {
                    if (Arrays.binarySearch(incols, colName) >= 0) {
                        // setAccessible lets the later reads and writes reach private fields.
                        f.setAccessible(true);
                        columns.add(new CColumn(colName, f));
                    }
                } else {
                    f.setAccessible(true);
                    columns.add(new CColumn(colName, f));
                }
            }
        }
    }

    /**
     * 按照查询语句，返回所有查询结果
     * 
     * @return 所有查询结果列表
     */
    public ArrayList<T> executeQuery() {
        return executeQuery(null);
    }

    /**
     * 执行查询，取处理结果。
     * 
     * @param handler
     *            RecordSet处理对象，如果为空则缺省返回结果
     */
    public ArrayList<T> executeQuery(ResultSetHandler handler) {
        // 存放返回值
        ArrayList<T> ret = new ArrayList<T>();
        // 拼装sql
        buildSqlString();
        // 创建语句
        PreparedStatement pstm = null;
        // 查询结果
        ResultSet rs = null;
        try {
            String sqlStr = sql.toString();
            if (log.isDebugEnabled()) {
                log.debug("sql=" + sqlStr);
            }
            pstm = conn.prepareStatement(sqlStr);
            rs = pstm.executeQuery();
            // With a handler, the ResultSet is passed through and ret stays empty. The handler
            // must finish reading before the finally block closes rs.
            if (handler != null) {
                // resultSet按照业务处理
                handler.process(rs);
            } else {
                // 结果按照缺省方式处理
                while (rs.next()) {
                    // newInstance needs a reachable no-argument constructor, and it creates one
                    // new instance per row.
                    T obj = mappingClass.newInstance();
                    int n = columns.size();
                    for (int i = 0; i < n; i++) {
                        Field f = columns.get(i).getField();
                        // Result column i+1 fills column i of the list, relying on the select
                        // order; group-by columns that follow are not copied.
                        Object o = rs.getObject(i + 1);
                        // SQL NULL leaves the field at its default. A non-String field takes the
                        // driver's object as is, so its class must fit the field type; otherwise
                        // set throws, reading stops, and the catch below logs it.
                        if (o != null) {
                            if (f.getType() == String.class) {
                                f.set(obj, o.toString());
                            } else {
                                f.set(obj, o);
                            }
                        }
                    }
                    // 放入返回值缓存
                    ret.add(obj);
                }
            }

        } catch (Throwable e) {
            // Failures are logged, not thrown. The caller gets the rows built before the failure,
            // which may be none.
            if (log.isErrorEnabled()) {
                log.error("Execute sql:" + sql.toString());
                log.error("Execute Error.", e);
            }
        } finally {
            // The result set closes before its statement, and close errors are only logged.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    log.error(e);
                }
            }
            if (pstm != null) {
                try {
                    pstm.close();
                } catch (SQLException e) {
                    log.error(e);
                }
            }
        }
        
        return ret;
    }

    /**
     * 构建查询sql
     */
    public String buildSqlString() {
        // Once built, the text is reused, so a second call after addCriteria returns the old
        // select.
        if (sql != null) {
            return sql.toString();
        }
        sql = new StringBuilder("Select ");
        // 加入查询column列表
        int idx = 0;
        // For example, columns id and name over table Users with no criteria give "Select id,name
        // from Users".
        int n = columns.size();
        for (int i = 0; i < n; i++) {
            if (idx > 0) {
                sql.append(",");
            }
            sql.append(columns.get(i).getName());
            idx++;
        }
        // Group-by columns join the select list after the mapped ones; idx carries on so commas
        // fall between items.
        if (groupBy != null && groupBy.length > 0) {
            n = groupBy.length;
            for (int i = 0; i < n; i++) {
                if (idx > 0) {
                    sql.append(",");
                }
                sql.append(groupBy[i]);
                idx++;
            }
        }
        // from 子句体
        sql.append(" from ").append(table);
        // where子句体
        if (criterias.size() > 0) {
            // Each Criteria's toString supplies its own leading space. For example, CriteriaSimple
            // "a=1" and "b=2" give " where a=1 and  b=2".
            sql.append(" where");
            for (int i = 0; i < criterias.size(); i++) {
                if (i > 0) {
                    sql.append(" and ");
                }
                sql.append(criterias.get(i).toString());
            }
        }
        if (groupBy != null && groupBy.length > 0) {
            sql.append(" group by ");
            for (int i = 0; i < groupBy.length; i++) {
                if (i > 0) {
                    sql.append(",");
                }
                sql.append(groupBy[i]);
            }
        }
        // order by 排序
        if (orders.size() > 0) {
            // Orders are written in the order they were added, joined by commas, each rendered by
            // its toString.
            sql.append(" order by ");
            for (int i = 0; i < orders.size(); i++) {
                if (i > 0) {
                    sql.append(",");
                }
                sql.append(orders.get(i).toString());
            }
        }
        return sql.toString();
    }

    // 构建where sql
    private String whereSql() {
        // Builds the same where text as buildSqlString but fresh on each call, so updates and
        // deletes see criteria added after a select was cached. Criteria text goes into the SQL as
        // is, with no values bound for it, and no criteria gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (criterias.size() > 0) {
            sb.append(" where");
            for (int i = 0; i < criterias.size(); i++) {
                if (i > 0) {
                    sb.append(" and ");
                }
                sb.append(criterias.get(i).toString());
            }
        }
        return sb.toString();
    }

    /**
     * 向criterias数组中添加元素
     */
    public void addCriteria(Criteria c) {
        criterias.add(c);
    }

    /**
     * 向orders数组中添加元素
     */
    public void addOrder(Order order) {
        orders.add(order);
    }

    /**
     * 设置分组字段，这些字段同时加入查询列表
     */
    public void groupBy(String[] by) {
        // The array is kept by reference, so later changes to it show up in SQL built afterwards.
        this.groupBy = by;
    }

    /**
     * 数据库更新操作，根据properties更新符合where查询条件的字段
     * 
     * @param properties
     *            需要更新的字段的内容，properties中key的内容不能设置为emtpy或null
     * @return 受影响的记录条数
     */
    public int executeUpdate(Map<String, Object> properties) {
        PreparedStatement pstm = null;
        int ret = 0;
        try {
            ArrayList<CColumn> list = new ArrayList<CColumn>();
            // 筛选出properties中包含的字段
            int n = columns.size();
            for (int i = 0; i < n; i++) {
                CColumn c = columns.get(i);
                // Only mapped columns present as keys are written and bound.
                if (properties.containsKey(c.getName())) {
                    list.add(c);
                }
            }
            // If no key matches, a warning is logged and 0 is returned without touching the
            // database.
            if (list.size() == 0) {
                if (log.isWarnEnabled()) {
                    log.warn("Object not has properties in" + properties);
                }
                return 0;
            }
            // Placeholders and bound values both follow the order of list.
            String sqlStr = updateSql(list) + whereSql();
            if (log.isDebugEnabled()) {
                log.debug("sql=" + sqlStr);
            }
            // For example, mapped columns a, b and c with properties {c=5, a=1} give "update T set
            // a= ?,c= ?" plus the where text. Here 1 binds to the first placeholder and 5 to the
            // second.
            pstm = conn.prepareStatement(sqlStr);
            // 设置参数
            n = list.size();
            for (int i = 0; i < n; i++) {
                CColumn c = list.get(i);
                pstm.setObject(i + 1, properties.get(c.getName()));
            }
            // Returns the driver's update count; any failure is logged and leaves 0.
            ret = pstm.executeUpdate();
        } catch (Throwable e) {
            if (log.isErrorEnabled()) {
                log.error("Execute Error.", e);
            }
        } finally {
            if (pstm != null) {
                try {
                    pstm.close();
                } catch (SQLException e) {
                    log.error(e);
                }
            }
        }
        return ret;
    }

    /**
     * 根据@Id注解来更新数据
     * 
     * @param object
     *            更新的数据对象
     * @return 受影响的记录条数
     */
    public int executeUpdate(Object object) {
        PreparedStatement pstm = null;
        int ret = 0;
        try {
            ArrayList<CColumn> list = new ArrayList<CColumn>();
            ArrayList<CColumn> where = new ArrayList<CColumn>();
            // @Id字段作为条件，其余字段作为更新内容
            int n = columns.size();
            // Only columns kept by include and exclude are considered, so an excluded Id field
            // counts as absent.
            for (int i = 0; i < n; i++) {
                CColumn c = columns.get(i);
                if (c.getField().isAnnotationPresent(Id.class)) {
                    where.add(c);
                } else {
                    list.add(c);
                }
            }
            // With no Id column nothing is updated.
            if (where.size() == 0) {
                if (log.isWarnEnabled()) {
                    log.warn("Object not has Id column:" + object);
                }
                return 0;
            }
            // For example, columns id (@Id), name and age give "update T set name= ?,age= ? where
            // id=?".
            String sqlStr = updateByIdSql(list, where);
            if (log.isDebugEnabled()) {
                log.debug("sql=" + sqlStr);
            }
            pstm = conn.prepareStatement(sqlStr);
            // Id columns are appended only after the SQL is built. Binding therefore runs set
            // values first, then where values, matching the placeholder order.
            list.addAll(where);
            n = list.size();
            for (int i = 0; i < n; i++) {
                CColumn c = list.get(i);
                // object must be an instance of the mapped class; otherwise get throws and the
                // update is logged and returns 0.
                Object obj = c.getField().get(object);
                pstm.setObject(i + 1, obj);
            }
            ret = pstm.executeUpdate();
        } catch (Throwable e) {
            if (log.isErrorEnabled()) {
                log.error("Execute Error.", e);
            }
        } finally {
            if (pstm != null) {
                try {
                    pstm.close();
                } catch (SQLException e) {
                    log.error(e);
                }
            }
        }
        return ret;
    }

    /**
     * 按照查询条件删除相应的数据
     * 
     * @return 受影响的记录条数
     */
    public int delete() {
        PreparedStatement pstm = null;
        int ret = 0;
        try {
            // With no criteria added, the statement is "delete from T" and removes every row of
            // the table.
            String sqlStr = deleteSql();
            pstm = conn.prepareStatement(sqlStr);
            if (log.isDebugEnabled()) {
                log.debug("sql=" + sqlStr);
            }
            ret = pstm.executeUpdate();
        } catch (Throwable e) {
            if (log.isErrorEnabled()) {
                log.error("Execute Error.", e);
            }
        } finally {
            if (pstm != null) {
                try {
                    pstm.close();
                } catch (SQLException e) {
                    log.error(e);
                }
            }
        }
        return ret;
    }

    /**
     * 按照object中该类的Id类型的字段的条件删除对应数据
     * 
     * @param object
     *            数据对象
     * @return 受影响的记录条数
     */
    public int delete(Object object) {
        PreparedStatement pstm = null;
        int ret = 0;
        try {
            ArrayList<CColumn> list = new ArrayList<CColumn>();
            int n = columns.size();
            for (int i = 0; i < n; i++) {
                CColumn c = columns.get(i);
                // Only Id-annotated columns that survived include and exclude form the where
                // clause, and their values are read from object in the same order.
                if (c.getField().isAnnotationPresent(Id.class)) {
                    list.add(c);
                }
            }
            String sqlStr = deleteByIdSql(list);
            pstm = conn.prepareStatement(sqlStr);
            n = list.size();
            for (int i = 0; i < n; i++) {
                CColumn c = list.get(i);
                Object obj = c.getField().get(object);
                pstm.setObject(i + 1, obj);
            }
            ret = pstm.executeUpdate();
        } catch (Throwable e) {
            if (log.isErrorEnabled()) {
                log.error("Execute Error.", e);
            }
        } finally {
            if (pstm != null) {
                try {
                    pstm.close();
                } catch (SQLException e) {
                    log.error(e);
                }
            }
        }
        return ret;
    }

    /**
     * 插入指定数据，仅按照该对象中属性值非空的列进行插入
     * 
     * @param object
     *            数据对象
     */
    public void saveNewObject(Object object) {
        saveNewObject(new Object[] { object });
    }

    /**
     * 插入指定数据对象数组中的数据，数组内的数据对象应属于同一类，插入的列以第一个数据对象中属性值非空的列为准
     * 
     * @param insertList
     *            数据对象数组
     */
    public void saveNewObject(Object[] insertList) {
        PreparedStatement pstm = null;
        String sqlStr;
        ArrayList<CColumn> list = null;
        try {
            // A null or empty array, or a null first element, inserts nothing and returns without
            // error.
            if (insertList == null || insertList.length == 0
                    || insertList[0] == null)
                return;
            list = new ArrayList<CColumn>();
            int n = columns.size();
            // The column set is fixed by the first object's non-null fields. For example, if the
            // first object has id=1 and name=null, only id is inserted for every element, even
            // when a later element has a name.
            for (int i = 0; i < n; i++) {
                CColumn c = columns.get(i);
                Object obj = c.getField().get(insertList[0]);
                if (obj != null) {
                    list.add(c);
                }
            }
            sqlStr = insertSql(list);
            if (log.isDebugEnabled()) {
                log.debug("sql=" + sqlStr);
            }
            pstm = conn.prepareStatement(sqlStr);
            // One prepared statement is reused and executed once per element. Only the chosen
            // columns are read from each element, which must be of the mapped class.
            for (Object object : insertList) {
                int n1 = list.size();
                for (int i = 0; i < n1; i++) {
                    CColumn c = list.get(i);
                    Object obj = c.getField().get(object);
                    pstm.setObject(i + 1, obj);
                }
                pstm.execute();
            }

        } catch (Throwable e) {
            if (log.isErrorEnabled()) {
                log.error("Execute Error.", e);
            }
            // Unlike the other operations, a failure is rethrown here, as a RuntimeException with
            // no message or cause; the original exception appears only in the log.
            throw new RuntimeException();
        } finally {
            if (pstm != null) {
                try {
                    pstm.close();
                } catch (SQLException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * 构建更新sql
     */
    private String updateSql(ArrayList<CColumn> updtcols) {
        StringBuilder sb = new StringBuilder("update ");
        sb.append(table).append(" set ");
        Iterator<CColumn> it = updtcols.iterator();
        int i = 0;
        while (it.hasNext()) {
            String colName = it.next().getName();
            if (i == 0) {
                // Only the first column goes without a leading comma, e.g. columns a, b give "a= ?,b=
                // ?".
                sb.append(colName).append("= ?");
                i++;
            } else {
                sb.append(",").append(colName).append("= ?");
            }
        }
        return sb.toString();
    }

    /**
     * 按查询条件构建删除sql
     */
    private String deleteSql() {
        StringBuilder sb = new StringBuilder("delete from ");
        sb.append(table).append(whereSql());
        return sb.toString();
    }

    /**
     * 按Id字段构建删除sql
     */
    private String deleteByIdSql(ArrayList<CColumn> columns) {
        // The parameter shadows the columns field, so only the Id columns passed in appear. For
        // example, Ids a and b give "delete from T where a=? and b=?".
        StringBuilder sb = new StringBuilder("delete from ");
        sb.append(table).append(" where ");
        int n = columns.size();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                sb.append(columns.get(i).getName()).append("=?");
            } else {
                sb.append(" and ").append(columns.get(i).getName()).append(
                        "=?");
            }
        }
        return sb.toString();
    }

    /**
     * 按Id字段构建更新sql
     */
    private String updateByIdSql(ArrayList<CColumn> updtcols,
            ArrayList<CColumn> columns) {
        // Here too the columns parameter shadows the field and holds the Id columns; the where
        // clause is added only when there is at least one.
        StringBuilder sb = new StringBuilder("update ");
        sb.append(table).append(" set ");
        int n = updtcols.size();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                sb.append(updtcols.get(i).getName()).append("= ?");
            } else {
                sb.append(",").append(updtcols.get(i).getName()).append("= ?");
            }
        }
        if (columns.size() > 0) {
            sb.append(" where ");
            n = columns.size();
            for (int i = 0; i < n; i++) {
                if (i == 0) {
                    sb.append(columns.get(i).getName()).append("=?");
                } else {
                    sb.append(" and ").append(columns.get(i).getName()).append(
                            "=?");
                }
            }

        }
        return sb.toString();
    }

    /**
     * 构建插入sql
     */
    private String insertSql(ArrayList<CColumn> columns) {
        // Names and placeholders are built side by side; for example, columns id and name give
        // "insert into T(id,name) values(?,?)".
        StringBuilder sb = new StringBuilder("insert into ");
        sb.append(table).append("(");
        StringBuilder values = new StringBuilder(") values(");
        int n = columns.size();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                sb.append(columns.get(i).getName());
                values.append("?");
            } else {
                sb.append(",").append(columns.get(i).getName());
                values.append(",?");
            }
        }
        values.append(")");
        return sb.append(values).toString();
    }

}
