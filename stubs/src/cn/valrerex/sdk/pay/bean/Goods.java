/*
 * Stand-in for the video platform SDK's goods bean (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.pay.bean;

public class Goods {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
