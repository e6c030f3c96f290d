/*
 * Groups a title and a description with a list of Series, all set once in the constructor and read
 * back through getters.
 */
package minin.ihj.api;

import java.util.List;

public class ParentItem {

    private String ParentItemTitle;
    private List<Series> ChildItemList;
    private String ParentItemDescription;

    /**
     * Arguments come as title, description, then list, which is not the field order. The list is
     * stored by reference, so later changes the caller makes to it show through getChildItemList.
     */
    public ParentItem(String ParentItemTitle,String ParentItemDescription, List<Series> ChildItemList) {
        this.ParentItemTitle = ParentItemTitle;
        this.ChildItemList = ChildItemList;
        this.ParentItemDescription = ParentItemDescription;
    }

    public String getParentItemDescription() {
        return ParentItemDescription;
    }

    public String getParentItemTitle() {
        return ParentItemTitle;
    }

    public List<Series> getChildItemList() {
        return ChildItemList;
    }
}
