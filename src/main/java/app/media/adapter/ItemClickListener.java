/*
 * Generic callback that receives the item a user tapped.
 */
package app.media.adapter;

public interface ItemClickListener<Item> {
    void onItemClick(Item item);
}
