/*
 * Holds a raw SQL condition fragment, with extra conditions appended after it using and.
 */
package cn.gov.zalralin.db;

import java.util.ArrayList;

/**
 * 该类用于简单的查询条件，如果需要添加and简单查询请用addCriteria方法。
 */
public class CriteriaSimple implements Criteria{
    String sql = null;
    ArrayList<Criteria> adds = new ArrayList<Criteria>();
    
    public CriteriaSimple(String _sql){
        sql = _sql;
    }
    
    public void addCriteria(Criteria c){
        adds.add(c);
    }
    
    /**
     * The output starts with a space. For example, "a=1" with an added "b=2" gives " a=1 and
     * b=2".
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(" ");
        sb.append(sql);
        for(int i=0;i<adds.size();i++){
            Criteria c = adds.get(i);
            sb.append(" and ");
            sb.append(c.toString());
        }
        return sb.toString();
    }

}
