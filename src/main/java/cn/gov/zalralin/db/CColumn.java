/*
 * Pairs a SQL column name with the reflected field that holds its value, and maps a few Java
 * wrapper and SQL value classes to java.sql.Types codes.
 */
package cn.gov.zalralin.db;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

public class CColumn {
    private static HashMap<Class<?>,Integer> typeMap = new HashMap<Class<?>,Integer>();
    private String name; // 字段名称
    private Field field; // 字段对象
    static{
        typeMap.put(Integer.class, Types.INTEGER);
        typeMap.put(String.class, Types.VARCHAR);
        typeMap.put(Timestamp.class, Types.TIMESTAMP);
        typeMap.put(BigDecimal.class, Types.NUMERIC);
        typeMap.put(Double.class, Types.DOUBLE);
   }
    
    public static int getSqlType(Class<?> clazz){
        // A class not registered in the static block, primitives included, gives Types.OTHER.
        Integer type = typeMap.get(clazz);
        return type == null ? Types.OTHER : type;
    }
    
    public CColumn( String name,
            Field f){
        this.name=name;
        this.field=f;
    }

    /**
     * Uses the field's declared type; for example, a BigDecimal field gives Types.NUMERIC and a
     * Long field gives Types.OTHER.
     */
    public int sqlType(){
        return getSqlType(field.getType());
    }

    public String getName() {
        return name;
    }

    public Field getField() {
        return field;
    }
    
    public String toString(){
        return "Column[name:"+name+",field:"+field+"]";
    }
}
