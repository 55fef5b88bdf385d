/*
 * Tree of values indexed by a path of Demension keys. Each node keeps its own values plus child
 * nodes keyed by Demension, created on first lookup, so a value added under a path is stored in
 * every node along it.
 */
package cn.gov.zalralin.db;

import java.util.ArrayList;
import java.util.HashMap;

public class DemensionValue<T> {
    
    Demension dm ;
    ArrayList<T> values = new ArrayList<T>();
    HashMap<Demension,DemensionValue<T>> child = new HashMap<Demension,DemensionValue<T>>();
    
    public DemensionValue(){}
    
    public DemensionValue(Demension _dm ){
        dm = _dm;
    }
    
    public void addValue(T value){
        values.add(value);
    }
    
    public DemensionValue<T> getChild(Demension _dm){
        DemensionValue<T> dmV = child.get(_dm);
        if( dmV == null ){
            dmV = new DemensionValue<T>(_dm);
            child.put(_dm, dmV);
        }
        return dmV;
    }
    
    /**
     * Walking the path creates any missing nodes, so an unseen path adds empty nodes and returns
     * an empty list. The node's own list is returned, not a copy.
     */
    public ArrayList<T> listValues(Demension[] dms){
        if(dms == null){
            return values;
        }
        DemensionValue<T> dmV = this;
        for(Demension d:dms){
            dmV = dmV.getChild(d);
        }
        return dmV.listValues(null);
    }
    
    /**
     * For example, adding v with path [x,y] stores v in this node, in child x, and in x's child y.
     */
    public void addValue(Demension[] dm ,T v){
        addValue(v);
        if(dm != null){
            DemensionValue<T> dmV = this;
            for(Demension d:dm){
                dmV = dmV.getChild(d);
                dmV.addValue(v);
            }
        }
    }
    

}
