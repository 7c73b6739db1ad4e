/*
 * Keeps the pay plugins supplied by PluginFactory under type 2 and routes each payment to one of
 * them. getInstance runs init once, so the shared plugins list exists before any other method
 * reads it. Callers can remove, configure or narrow down the list, and they can query support
 * across all plugins. pay chooses the plugin whose work type matches the order's pay type, but
 * when more than one plugin is present it first requires server config.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class U8Pay {

    private static U8Pay instance = null;

    /**
     * Set by init; every other method reads this list and assumes init has already run.
     */
    private List<IPay> plugins;

    private U8Pay(){}

    /**
     * Guards init so that repeated calls do not rebuild the list.
     */
    private boolean isInit = false;

    public static U8Pay getInstance(){
        if(instance == null) {
            instance = new U8Pay();
            instance.init();
        }
        return instance;
    }

    /**
     * Collects the pay plugins from the plugin factory, once.
     */
    public void init(){
        if(isInit) {
            return;
        }
        isInit = true;
        plugins = new ArrayList<IPay>();
        List objs = PluginFactory.getInstance().getPlugins(2);

        for(int i=0;i<objs.size();i++){
            // Each factory object is cast to IPay; an object of another type throws
            // ClassCastException.
            IPay pay = (IPay)objs.get(i);
            plugins.add(pay);
        }
    }

    public int getPluginCount(){
        return plugins.size();
    }

    /**
     * Removes only the first plugin whose fully qualified class name matches exactly; if nothing
     * matches, the list is unchanged.
     */
    public void removePlugin(String clsName){
        for(int i=0;i<plugins.size();++i){
            Class cls = plugins.get(i).getClass();
            if(cls.getName().equals(clsName)){
                plugins.remove(i);
                break;
            }
        }
    }

    public void setPluginParams(int workType, String pluginParms) { //设置插件参数
        for(int i = 0; i < plugins.size(); i++) {
            IPay pay = plugins.get(i);
            // Only the first plugin with this work type receives the parameters.
            if(pay.getWorkType() == workType) {
                pay.setWorkParams(pluginParms);
                break;
            }
        }
    }

    /**
     * Checks the types in order and keeps just the first plugin matching the earliest type that
     * has a match. For example, types [5, 3] with plugins of types 3 and 7 leave only the type-3
     * plugin; if nothing matches, the list is unchanged.
     */
    public void keepPlugin(List<Integer> types) { //保留插件
        List<IPay> current = new ArrayList<IPay>();

        for(int i = 0 ; i < types.size(); i++) {
            Integer type = types.get(i);

            for(int k = 0 ; k < plugins.size() ; k++) {
                IPay p = plugins.get(k);
                if(p.getWorkType() == type) {
                    current.add(p);
                    break;
                }
            }
            if(current.size() > 0) {
                break;
            }
        }

        if(current.size() == 1) {
            plugins = current;
        }
    }

    /**
     * 判断渠道支持的功能
     * @param function 功能 function
     * @return 布尔
     */
    public boolean isFunctionSupported(int function){
        // True if any plugin supports the function; false for an empty list.
        boolean isFuncSupported = false;
        for(int i=0; i < plugins.size(); i++){
            isFuncSupported = plugins.get(i).isFunctionSupported(function);
            if(isFuncSupported){
                break;
            }
        }
        return isFuncSupported;
    }


    public boolean isSupport(String methodName){
        boolean isSupport = false;
        for(int i=0;i<plugins.size();i++)
        {
            isSupport = plugins.get(i).isSupportMethod(methodName);
            if(isSupport)
            {
                break;
            }
        }
        return isSupport;
    }

    public void pay(PayParams payParams){
        if(plugins.size() > 1) {
            // With several plugins and no server config yet, this only requests the config and
            // returns, so the caller has to pay again later.
            if(!U8SDK.getInstance().hasServerConfig()) {
                U8SDK.getInstance().queryServerConfig();
                return;
            }
        }

        if(plugins.size() == 0) {
            return;
        }

        // If no plugin's work type matches the order's pay type, the first plugin is used.
        IPay payToUse = plugins.get(0);
        for(int i = 0; i < plugins.size(); i++) {
            IPay p = plugins.get(i);
            if(payParams.getPayType() == p.getWorkType()) {
                payToUse = p;
                break;
            }
        }

        payToUse.pay(payParams);
    }

    /**
     * 调用所有插件的功能
     */
    public void callFunction(int function, String params) {
        // Every plugin receives the call, in list order.
        for(int i = 0; i < plugins.size(); i ++) {
            IPay p = plugins.get(i);
            p.callFunction(function, params);
        }

    }

    public List<String> getPluginsDetails(){
        List<String> pluginsDetails = new ArrayList<String>();
        for(int i = 0; i < plugins.size(); i ++) {
            IPay p = plugins.get(i);
            String pluginDetail = p.getPluginDetails();
            // Null details are skipped, so the result can be shorter than the plugin count.
            if(pluginDetail != null){
                pluginsDetails.add(pluginDetail);
            }
        }
        return pluginsDetails;
    }

    public int[] getWorkTypes() {
        int[] idArray = new int[plugins.size()];
        for(int i = 0; i < plugins.size(); i++) {
            IPay p = plugins.get(i);
            idArray[i] = p.getWorkType();
        }

        return idArray;
    }

    public String getWorkTypesData() {
        JSONArray ids = new JSONArray();
        int[] idArray = this.getWorkTypes();
        for(int i = 0; i < idArray.length; i++) {
            // For example, work types 2 and 5 produce "[2,5]", in list order.
            ids.put(idArray[i]);
        }
        return ids.toString();
    }

}
