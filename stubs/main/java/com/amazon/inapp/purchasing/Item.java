// Stand-in for Amazon's in-app purchasing SDK (billing service, not served): one catalogue item.
package com.amazon.inapp.purchasing;

public final class Item
{
    private final String title;
    private final String description;
    private final String price;

    Item(String title, String description, String price)
    {
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getPrice() { return price; }
}
