package cn.gov.zalralin.db;

import java.util.ArrayList;

/**
 * 该类用于查询条件的and判定和or判定操作
 */
public class CriteriaAndOr implements Criteria{

    Criteria left = null;
    Criteria right = null;
    String relation = null;
    ArrayList<Criteria> adds = new ArrayList<Criteria>();
    
    public CriteriaAndOr(String relation,Criteria a,Criteria b){
        this.relation = relation;
        left = a;
        right = b;
    }
    
    public void addCriteria(Criteria c){
        adds.add(c);
    }
    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(" ( ");
        // Throws NullPointerException if left was passed as null; a null right is written as
        // "null".
        sb.append(left.toString());
        sb.append(" ");
        // relation is written with no space after it; the right side's toString begins with a
        // space, as every Criteria toString does.
        sb.append(relation);
        sb.append(right);
        sb.append(")");
        for(int i=0;i<adds.size();i++){
            // Each added criterion is joined with and outside the parentheses, after the and/or
            // pair.
            sb.append(" and ");
            sb.append(adds.get(i).toString());
        }
        return sb.toString();
    }

}
