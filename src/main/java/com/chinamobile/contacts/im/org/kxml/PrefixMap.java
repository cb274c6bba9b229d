/*
 * Keeps namespace prefix bindings as a linked chain, newest node first. Lookups walk back through
 * previous, so later bindings shadow earlier ones; DEFAULT binds the empty prefix to the empty
 * namespace.
 */
package com.chinamobile.contacts.im.org.kxml;

public class PrefixMap {
    public static final PrefixMap DEFAULT = new PrefixMap(null, "", "");
    PrefixMap previous;
    String prefix;
    String namespace;
    public PrefixMap(PrefixMap previous, String prefix, String namespace) {
        this.previous = previous;
        this.prefix = prefix;
        this.namespace = namespace;
    }
    public String getNamespace() {
        return namespace;
    }
    public String getPrefix() {
        return prefix;
    }
    public PrefixMap getPrevious() {
        return previous;
    }
    /**
     * Returns the namespace of the nearest node with this prefix, or null if there is none. For
     * the chain x→urn:2 then x→urn:1, "x" gives urn:2.
     */
    public String getNamespace(String prefix) {
        PrefixMap current = this;
        do {
            if (prefix.equals(current.prefix)) {
                return current.namespace;
            }
            current = current.previous;
        } while (current != null);
        return null;
    }
    public String getPrefix(String namespace) {
        PrefixMap current = this;
        // a prefix only counts if it is not shadowed by a later mapping
        do {
            if (namespace.equals(current.namespace) && namespace.equals(getNamespace(current.prefix))) {
                return current.prefix;
            }
            current = current.previous;
        } while (current != null);
        return null;
    }
}
