/*
 * Base for list rows; getType's code picks each row's layout.
 */
package in.ideo.reffe.adapter;

abstract public class HomeItem {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ADM = 1;
    public static final int TYPE_STAP = 2;

    public abstract int getType();
}
