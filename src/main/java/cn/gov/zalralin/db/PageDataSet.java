package cn.gov.zalralin.db;

public class PageDataSet<T> {
}
