/*
 * Groups a list of Symbol entries under one name.
 */
package prilaren.com.pack.bean;

import java.util.List;

public class SymbolGroup {

    public String name;
    public List<Symbol> symbols;
}
