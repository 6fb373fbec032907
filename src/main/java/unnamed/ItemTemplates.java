/*
 * Holds one static NamedTable of item templates, keyed by each template's id turned into a string;
 * find looks a template up by that string.
 */
package unnamed;

public final class ItemTemplates
{
    public static void register(ItemTemplate template)
    {
        templates.putEntry((new StringBuffer("")).append(template.id).toString(), template);
    }

    public static ItemTemplate find(String s)
    {
        return (ItemTemplate)templates.get(s);
    }

    public static NamedTable templates;

    static 
    {
        templates = new NamedTable("item template");
    }
}
