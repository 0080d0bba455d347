/*
 * Base class giving models JSON conversion through Gson and org.json, plus a reflective field
 * copy. Each method swallows its failures and reports them as null or skipped fields rather than
 * throwing.
 */
package com.renvotra.gold.Models;

import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.json.JSONObject;

import timber.log.Timber;

public class BasicConvertibleObject {
    public JSONObject toJSON(){
        try {
            return new JSONObject(new Gson().toJson(this));
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Reads only the fields declared on the source's own class, so inherited fields are not
     * copied. Each one is written to the public field of the same name here. When no such public
     * field exists, getField throws and that field is skipped silently.
     */
    public void copy(Object object){
        if(object != null){
            Class c = object.getClass();
            Field[] fields = c.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Object fieldObject = field.get(object);
                    Field this_field = this.getClass().getField(field.getName());
                    if(this_field != null){
                        this_field.set(this, fieldObject);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Needs a public no-argument constructor on the runtime class. Otherwise the error is logged
     * and null is returned.
     */
    public <T extends BasicConvertibleObject> T getCopy(){
        try {
            T retval = (T) this.getClass().newInstance();
            retval.copy(this);
            return retval;
        } catch (Exception ex) {
            Timber.e("GET COPY exception * " + ex.getMessage());
        }
        return null;
    }

    public static <T> T fromJSON(String json, Class<T> tClass){
        try {
            return new Gson().fromJson(json, tClass);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Returns null, not a string, when conversion to JSON fails.
     */
    public String toString(){
        JSONObject jsonObject = toJSON();
        if(jsonObject != null){
            return jsonObject.toString();
        }
        return null;
    }
}
