/*
 * Acts as a first-in first-out queue of messages, built empty or from one or several messages and
 * appended to later. getNext drains it from the front.
 */
package lanvivex;

import java.util.ArrayList;
import java.util.List;

public class Trame {
    
    private List<message> t = null;
    
    public Trame() {
        t = new ArrayList<message>(37);
    }
    
    public Trame(message m) {
        this();
        t.add(m);
    }
    
    public Trame(List<message> l) {
        this();
        t.addAll(l);
    }
    
    public void add(message m) {
        t.add(m);
    }
    
    public void addAll(List<message> l) {
        t.addAll(l);
    }
    
    public message getNext() {
        if(t.size() <= 0)
            return null;
        message m = t.get(0);
        // Removing the head as it is returned means each message is handed out once, and null
        // signals the queue is empty.
        t.remove(0);
        return m;
    }
    
    public List<message> getAll() {
        return t;
    }
}
