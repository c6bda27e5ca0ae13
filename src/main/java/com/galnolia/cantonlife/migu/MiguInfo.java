/*
 * One entry of the channel list, with read-only id, name, description and picture fields filled by
 * JSON mapping.
 */
package com.galnolia.cantonlife.migu;

/**
 * 频道列表中的一项（Gson 按 id, name, description, horizontalPic 填充）
 */
public class MiguInfo {
    private String id;
    private String name;
    private String description;
    private String horizontalPic;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }
}
