/*
 * Lets a query condition accept further conditions joined with and.
 */
package cn.gov.zalralin.db;

public interface Criteria {

    /**
     * 根据当前查询连续添加and简单查询的条件
     */
    public void addCriteria(Criteria c);
}
