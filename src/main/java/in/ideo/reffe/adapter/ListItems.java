/*
 * Row data for a plain list entry: title and description shown by ListAdapter, plus link and vid
 * values the adapter does not read. All four fields are set only in the constructor, and getType
 * returns TYPE_ITEM.
 */
package in.ideo.reffe.adapter;

public class ListItems extends HomeItem{

    private String title;
    private String desc;

    private String link;

    private boolean vid;

    public ListItems(String title, String desc, String link, boolean vid) {
        this.title = title;
        this.desc = desc;
        this.link = link;
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public boolean getVid(){
        return this.vid;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
