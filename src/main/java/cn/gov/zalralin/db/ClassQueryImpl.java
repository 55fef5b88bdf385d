/*
 * Fluent query over a mapped class. The setters store a table, column filters, one criteria and
 * one order. Then list, where or find_by_sql opens a session from StoreManager, runs a ClazzQuery
 * or SQL query, and closes the session in finally. Nothing touches the database until one of those
 * is called.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

public class ClassQueryImpl<T> implements Query<T>{
    private Class<T> clazz;
    private String[] include;
    private String[] exclude;
    private String table;
    private Criteria where;
    private Order order;
    
    public ClassQueryImpl(Class<T> _clazz){
        Table anno = _clazz.getAnnotation(Table.class);
        if(anno == null){
            table = _clazz.getSimpleName()+"s";
        }else{
            table=anno.name();
        }
        clazz = _clazz;
    }
    
    public ClassQueryImpl<T> select(String[] columns){
        include = columns;
        return this;
    }
    
    public ClassQueryImpl<T> exclude(String[] columns){
        exclude = columns;
        return this;
    }
    
    public ClassQueryImpl<T> table(String tab){
        table = tab;
        return this;
    }
    
    /**
     * Replaces any earlier criteria, since only one is stored; combine several conditions through
     * Criteria.addCriteria before passing them in.
     */
    public ClassQueryImpl<T> where(Criteria c){
        where = c;
        return this;
    }
    
    public ClassQueryImpl<T> order(Order _order){
        this.order = _order;
        return this;
    }
    
    /**
     * 根据指定字段的值查询数据
     */
    public List<T> where(String column, Object param){
        
        Session session = StoreManager.openSession();
        List<T> ret = new ArrayList<T>();
        try {
            ClazzQuery<T> q = session.createQuery(clazz, table, include, exclude);
            String sql = q.buildSqlString();
            // The column name is concatenated into the SQL while the value is bound as a
            // parameter. The stored where and order settings are not used on this path.
            sql=sql+" where "+column+"=?";
            // find_by_sql reuses this thread's Session and closes it, so the session opened above
            // only serves to build the select list.
            ret = find_by_sql(sql,new Object[]{param});
        } finally{
            session.close();
        }
        return ret;
    
    }
    
    public List<T> list(){   
        Session session = StoreManager.openSession();
        List<T> ret = null;
        try {
            
            ClazzQuery<T> q = session.createQuery(clazz, table, include, exclude);
            if(where!=null){
                q.addCriteria(where);
            }
            if(order!=null){
                q.addOrder(order);
            }
            ret = q.executeQuery();
        } finally{
            session.close();
        }
        return ret;
    }
    
    public List<T> find_by_sql(String sql, Object[] params){
        Session session = StoreManager.openSession();
        List<T> ret = null;
        try {
                SQLQuery q = session.createSQLQuery(sql);
                // params must not be null, so pass an empty array for none; element i binds
                // placeholder i+1.
                for(int i=0;i<params.length;i++){
                    q.setParameter(i+1, params[i]);
                }
                ret = q.executeQuery(clazz);

        } finally{
            session.close();
        }
        return ret;
    }

    public PageDataSet<T> pageResult(int pageSize,int pickIndex){
        // Every matching row is fetched first, and the whole list is handed over for paging.
        return new PageDataSet<T>(list(), pageSize, pickIndex);
    }

    public T uniqueResult(){
        // Throws IndexOutOfBoundsException when no row matches; any rows after the first are
        // ignored.
        return list().get(0);
    }
}
