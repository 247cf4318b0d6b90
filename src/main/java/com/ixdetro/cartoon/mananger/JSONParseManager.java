/*
 * Turns JSON response strings into lists or single instances of ItemBean subclasses. Most helpers
 * first step into a top-level "res" object. They then create each item with the class's
 * no-argument constructor through newInstance and let it fill itself with parseJson. Failures are
 * caught and printed: list helpers return whatever was parsed before the failure, and
 * single-object helpers return null. responseIsFailed parses the whole body as an HttpResponseBean
 * to decide success from its code and to tell the user about errors.
 */
package com.ixdetro.cartoon.mananger;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParseManager <T extends ItemBean> {



    /**
     * Private constructor, since every member is static.
     */
    private JSONParseManager (){}

    /**
     * Expects data shaped like {"res":{key:[...]}}, and each array element becomes one T. If "res"
     * or key is missing, getJSONArray returns null, the loop then throws, and the catch leaves the
     * list empty. An exception partway through keeps the items already added.
     */
    @SuppressWarnings("unchecked")

    public static <T extends ItemBean> List<T> getItems(Class<T> cls, String data,String key) {

        List<T> list = new ArrayList<T>();
        try {
            JSONArray array = getJSONArray(data,"res",key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject objectJson = array.optJSONObject(i);
                // cls needs an accessible no-argument constructor, or newInstance throws and
                // parsing stops.
                T t = cls.newInstance();
                t.parseJson(objectJson);
                list.add(t);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Reads the array at arrayKey in the top-level object. Returns null when the key is absent or
     * not an array. Malformed json throws from the JSONObject constructor to the caller.
     */
    public static JSONArray getJSONArray(String json,String arrayKey)throws Exception {
        JSONObject JSON = new JSONObject(json);
        if (JSON == null)return null;

        return JSON.optJSONArray(arrayKey);
    }

    /**
     * Like the two-argument form, but one level down in the object named objName. Returns null if
     * that object or the array is absent.
     */
    public static JSONArray getJSONArray(String json,String objName,String arrayKey)throws Exception {
        JSONObject JSON = new JSONObject(json);
        JSONObject resJSON = JSON.optJSONObject(objName);
        if (resJSON == null)return null;

        return resJSON.optJSONArray(arrayKey);
    }

    /**
     * Parses an array that was already extracted, and a null array yields an empty list.
     * optJSONObject gives null for elements that are not objects, and that null goes to parseJson.
     */
    public static <P extends ItemBean> List get(Class<P> cls,JSONArray array){
        List<P> lists = new ArrayList<P>();
        if (array==null)return lists;
        try {
            for (int i=0;i<array.length();i++){
                P p = cls.newInstance();
                p.parseJson(array.optJSONObject(i));
                lists.add(p);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Reads res.valueKey as one P. If "res" is absent, the chained optJSONObject call throws
     * inside the try and the method returns null.
     */
    public static <P extends ItemBean> P get(Class<P> cls,String data,String valueKey){
        P p = null;
        try {
            JSONObject object = new JSONObject(data).optJSONObject("res").optJSONObject(valueKey);


            p = cls.newInstance();
            p.parseJson(object);
        }catch (Exception e){
            e.printStackTrace();
            p = null;
        }
        return p;
    }

    /**
     * objectJSON must be non-null, because it is dereferenced before the try. After that this
     * works like get(cls, array).
     */
    public static <P extends ItemBean> List get(Class<P> cls, JSONObject objectJSON,String arrayKey){
        List<P> list = new ArrayList<P>();

        JSONArray array = objectJSON.optJSONArray(arrayKey);
        if (array==null)return list;
        try {
            for (int i=0;i<array.length();i++){
                P p = cls.newInstance();
                p.parseJson(array.optJSONObject(i));
                list.add(p);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }



    /**
     * Parses the whole "res" object as one P. Returns null when "res" is missing or parsing
     * throws.
     */
    public static <P extends ItemBean> P get(Class<P> cls, String json) {
        P item = null;
        try {
            JSONObject objectJSON = new JSONObject(json).optJSONObject("res");
            if (objectJSON == null)
                return null;

            item = cls.newInstance();
            item.parseJson(objectJSON);
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Reads res.data as one P. A missing "res" throws inside the try and ends in null. A missing
     * "data" returns null directly.
     */
    public static <P extends ItemBean> P getData(Class<P> cls, String json) {
        P item = null;
        try {
            JSONObject objectJSON = new JSONObject(json).optJSONObject("res").optJSONObject("data");
            if (objectJSON == null)
                return null;
            item = cls.newInstance();
            item.parseJson(objectJSON);
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Wraps an already parsed object. Null input, or a failing newInstance or parseJson, gives
     * null.
     */
    public static <P extends ItemBean> P get(Class<P> cls,JSONObject object){
        P p = null;
        try {
            if (object==null)return  null;
            p = cls.newInstance();
            p.parseJson(object);
        }catch (Exception e){
            e.printStackTrace();
            p = null;
        }
        return p;
    }

    /**
     * Parses the top-level object itself, with no "res" step, so HttpResponseBean can read the
     * code and msg used by responseIsFailed.
     */
    public static <P extends ItemBean> P getHttpResponse(Class<P> cls, String json) {
        P item = null;
        try {
            JSONObject objectJSON = new JSONObject(json);
            if (objectJSON == null)
                return null;
            item = cls.newInstance();
            item.parseJson(objectJSON);
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Returns false only when the body parses and code is 0. An unparseable body shows a generic
     * failure toast. Any other code shows the server msg, or the generic text when msg is empty.
     * Example: {"code":4,"msg":"x"} toasts "x", clears the stored login, opens the login screen
     * and returns true.
     */
    public static boolean responseIsFailed(Context context, String resultBody) {
        HttpResponseBean response = getHttpResponse(HttpResponseBean.class, resultBody);
        if (response == null) {
            ToastUtil.showToast(context,  R.string.op_failed_try);
            return true;
        } else if (response.code == 0) {
            return false;
        }

        if (TextUtils.isEmpty(response.msg))
            ToastUtil.showToast(context, R.string.op_failed_try);
        else
            ToastUtil.showToast(context, response.msg);

        if (response.code == 4){
            UserLoginManager.logout(context);
            LoginActivity.launch(context);
        }
        return true;
    }

    /**
     * Flattens two levels: res.data is an array of groups, each holding its own "data" array, and
     * every inner element becomes one P in order. Example: res.data = [{data:[a,b]},{data:[c]}]
     * gives [a,b,c]. Groups that are not objects or lack "data" are skipped, and a missing "res"
     * throws and leaves the list empty.
     */
    public static <P extends ItemBean> List getOfficialList(Class<P> cls,String json){
        List<P> lists = new ArrayList<P>();
        JSONObject resJSON = null;
        try {
            resJSON = new JSONObject(json);
            JSONObject resOBJ = resJSON.optJSONObject("res");
            JSONArray resArray = resOBJ.optJSONArray("data");

            if(resArray == null)
                return lists;

            for(int i = 0 ; i < resArray.length();i++){
                JSONObject obj = resArray.optJSONObject(i);
                if(obj == null)
                    continue;

                JSONArray data = obj.optJSONArray("data");

                if(data == null)
                    continue;

                for(int k = 0 ; k < data.length() ; k ++){
                    P feed = cls.newInstance();
                    feed.parseJson(data.optJSONObject(k));
                    lists.add(feed);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;

    }
}
