package com.fenvovel.browsercore.script.fscript;

import com.fenvovel.browsercore.script.ScriptData;
import com.fenvovel.browsercore.script.ScriptHost;
import com.fenvovel.framework.data.DataFactory;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the page script functions cut by ScriptData. A function body is a run of two-byte words
 * read by ScriptReader:
 * 9000 name, 9100 string, 9500 number (its digits) and 9600 external constant, each followed by a
 * word indexing the page's names; 9200 ends the code. Punctuation and one-character operators are
 * their own character codes ( ) { } , ; = + - * / % < > !. Two-character operators: 9301 ==,
 * 9302 !=, 9303 <=, 9304 >=, 9305 &&, 9306 ||. Keywords: 9401 if, 9402 else, 9403 while,
 * 9404 return.
 * A name followed by ( is a call: a function of the page script, else the owner's external
 * (System.doAction and the rest). A type name (int, string, TxNode, TxRequest, JSONObject,
 * JSONArray, var) followed by a name declares that variable with a fresh value of the type.
 * Numbers are Longs, booleans the Longs 1 and 0; + joins strings.
 * The page carries this as its type 106 record (see ScriptData.load): its strings are the names,
 * its binary the code, and each child one function (string 0 its name, strings 1.. its parameters,
 * longs 0 and 1 its first and end word in the code).
 */
final class ScriptInterpreter {
    static final char NAME = 9000, STRING = 9100, END = 9200, NUMBER = 9500, EXTERNAL = 9600;
    static final char EQ = 9301, NE = 9302, LE = 9303, GE = 9304, AND = 9305, OR = 9306;
    static final char IF = 9401, ELSE = 9402, WHILE = 9403, RETURN = 9404;

    private static final Long ONE = ScriptHost.ONE;
    private static final Long ZERO = ScriptHost.ZERO;

    DataFactory dataFactory;
    /** Function name to ScriptNode2 for the current page. */
    Hashtable fragments;
    /** Page-wide variables, when the page script keeps any. */
    Hashtable table;
    /** Variables of the current run, shared by the functions it calls. */
    Hashtable locals;
    Vector names;

    private final ScriptBase owner;

    /** One function call: its reader, its variables and its return state. */
    private static final class Frame {
        ScriptReader reader;
        Hashtable vars = new Hashtable();
        boolean returned;
        Object result;
    }

    ScriptInterpreter(ScriptBase owner) {
        this.owner = owner;
    }

    /**
     * Calls the named function of the page script with args bound to its parameters in order.
     * Returns its return value, or null when it returns none.
     */
    Object invoke(String name, Vector args) throws ScriptException {
        ScriptNode2 node = (name == null || fragments == null) ? null : (ScriptNode2) fragments.get(name);
        if (node == null) {
            throw new ScriptException("Unrecognized Function: " + name);
        }
        if (locals == null) {
            locals = new Hashtable();
        }
        Frame f = new Frame();
        f.reader = new ScriptReader(node.code == null ? new byte[0] : node.code);
        f.reader.strings = names;
        int n = node.parameters == null ? 0 : node.parameters.size();
        for (int i = 0; i < n; i++) {
            Object v = (args != null && i < args.size()) ? args.elementAt(i) : ScriptHost.NULL_VALUE;
            f.vars.put(node.parameters.elementAt(i), v == null ? ScriptHost.NULL_VALUE : v);
        }
        while (!f.returned && peek(f) != END) {
            statement(f, true);
        }
        return f.result;
    }

    /**
     * Checks that the code reads through to its end with every indexed word naming a string.
     */
    void load(byte[] code, Vector strings) throws ScriptException {
        if (code == null) {
            return;
        }
        ScriptReader r = new ScriptReader(code);
        r.strings = strings;
        try {
            while (r.readNext() != END) {
                // reading is the check
            }
        } catch (RuntimeException e) {
            throw new ScriptException("Bad script code at " + r.position);
        }
    }

    /** Drops the variables of the finished run. */
    void cleanup(ScriptData script) {
        if (locals != null) {
            locals.clear();
        }
    }

    // ---- statements ----

    private void statement(Frame f, boolean run) throws ScriptException {
        char t = next(f);
        switch (t) {
            case '{':
                while (peek(f) != '}') {
                    if (peek(f) == END) {
                        throw new ScriptException("Missing }");
                    }
                    statement(f, run && !f.returned);
                }
                next(f);
                return;
            case ';':
                return;
            case IF: {
                expect(f, '(');
                Object c = expression(f, run);
                expect(f, ')');
                boolean taken = run && truth(c);
                statement(f, taken);
                if (peek(f) == ELSE) {
                    next(f);
                    statement(f, run && !taken && !f.returned);
                }
                return;
            }
            case WHILE: {
                int top = f.reader.position;
                while (true) {
                    f.reader.position = top;
                    expect(f, '(');
                    Object c = expression(f, run);
                    expect(f, ')');
                    boolean taken = run && !f.returned && truth(c);
                    statement(f, taken);
                    if (!taken || f.returned) {
                        return;
                    }
                }
            }
            case RETURN: {
                Object v = null;
                if (peek(f) != ';') {
                    v = expression(f, run);
                }
                expect(f, ';');
                if (run) {
                    f.result = v;
                    f.returned = true;
                }
                return;
            }
            case NAME: {
                String word = f.reader.text;
                if (isType(word) && peek(f) == NAME) {
                    next(f);
                    String var = f.reader.text;
                    Object v = null;
                    if (peek(f) == '=') {
                        next(f);
                        v = expression(f, run);
                    } else if (run) {
                        v = create(word);
                    }
                    expect(f, ';');
                    if (run) {
                        f.vars.put(var, v == null ? ScriptHost.NULL_VALUE : v);
                    }
                    return;
                }
                break;
            }
            default:
                break;
        }
        back(f, t);
        expression(f, run);
        expect(f, ';');
    }

    private static boolean isType(String word) {
        return word.equals("int") || word.equals("string") || word.equals("var") || word.equals("TxNode")
                || word.equals("TxRequest") || word.equals("JSONObject") || word.equals("JSONArray");
    }

    private Object create(String type) {
        if (type.equals("int")) {
            return ZERO;
        } else if (type.equals("string")) {
            return "";
        } else if (type.equals("TxNode")) {
            return dataFactory.getBuffer();
        } else if (type.equals("TxRequest")) {
            return new TxRequest(owner);
        } else if (type.equals("JSONObject")) {
            return new org.json.me.JSONObject();
        } else if (type.equals("JSONArray")) {
            return new org.json.me.JSONArray();
        }
        return ScriptHost.NULL_VALUE;
    }

    // ---- expressions ----

    private Object expression(Frame f, boolean run) throws ScriptException {
        int mark = f.reader.position;
        if (next(f) == NAME) {
            String var = f.reader.text;
            if (peek(f) == '=') {
                next(f);
                Object v = expression(f, run);
                if (run) {
                    assign(f, var, v);
                }
                return v;
            }
        }
        f.reader.position = mark;
        return or(f, run);
    }

    private Object or(Frame f, boolean run) throws ScriptException {
        Object left = and(f, run);
        while (peek(f) == OR) {
            next(f);
            boolean done = run && truth(left);
            Object right = and(f, run && !done);
            if (run) {
                left = (done || truth(right)) ? ONE : ZERO;
            }
        }
        return left;
    }

    private Object and(Frame f, boolean run) throws ScriptException {
        Object left = equality(f, run);
        while (peek(f) == AND) {
            next(f);
            boolean done = run && !truth(left);
            Object right = equality(f, run && !done);
            if (run) {
                left = (!done && truth(right)) ? ONE : ZERO;
            }
        }
        return left;
    }

    private Object equality(Frame f, boolean run) throws ScriptException {
        Object left = relation(f, run);
        while (peek(f) == EQ || peek(f) == NE) {
            char op = next(f);
            Object right = relation(f, run);
            if (run) {
                boolean same = same(left, right);
                left = (op == EQ) == same ? ONE : ZERO;
            }
        }
        return left;
    }

    private Object relation(Frame f, boolean run) throws ScriptException {
        Object left = sum(f, run);
        while (peek(f) == '<' || peek(f) == '>' || peek(f) == LE || peek(f) == GE) {
            char op = next(f);
            Object right = sum(f, run);
            if (run) {
                long a = number(left), b = number(right);
                boolean r = op == '<' ? a < b : op == '>' ? a > b : op == LE ? a <= b : a >= b;
                left = r ? ONE : ZERO;
            }
        }
        return left;
    }

    private Object sum(Frame f, boolean run) throws ScriptException {
        Object left = product(f, run);
        while (peek(f) == '+' || peek(f) == '-') {
            char op = next(f);
            Object right = product(f, run);
            if (run) {
                if (op == '+' && (left instanceof String || right instanceof String)) {
                    left = text(left) + text(right);
                } else {
                    left = new Long(op == '+' ? number(left) + number(right) : number(left) - number(right));
                }
            }
        }
        return left;
    }

    private Object product(Frame f, boolean run) throws ScriptException {
        Object left = unary(f, run);
        while (peek(f) == '*' || peek(f) == '/' || peek(f) == '%') {
            char op = next(f);
            Object right = unary(f, run);
            if (run) {
                long a = number(left), b = number(right);
                if (op != '*' && b == 0) {
                    throw new ScriptException("Division by zero");
                }
                left = new Long(op == '*' ? a * b : op == '/' ? a / b : a % b);
            }
        }
        return left;
    }

    private Object unary(Frame f, boolean run) throws ScriptException {
        char t = peek(f);
        if (t == '-' || t == '!') {
            next(f);
            Object v = unary(f, run);
            if (!run) {
                return null;
            }
            return t == '-' ? new Long(-number(v)) : (truth(v) ? ZERO : ONE);
        }
        return primary(f, run);
    }

    private Object primary(Frame f, boolean run) throws ScriptException {
        char t = next(f);
        switch (t) {
            case NUMBER:
                try {
                    return new Long(Long.parseLong(f.reader.text.trim()));
                } catch (NumberFormatException e) {
                    throw new ScriptException("Bad number: " + f.reader.text);
                }
            case STRING:
                return f.reader.text;
            case EXTERNAL:
                return run ? owner.resolveExternal(f.reader.text) : null;
            case '(': {
                Object v = expression(f, run);
                expect(f, ')');
                return v;
            }
            case NAME: {
                String name = f.reader.text;
                if (peek(f) == '(') {
                    next(f);
                    Vector args = new Vector();
                    if (peek(f) != ')') {
                        args.addElement(expression(f, run));
                        while (peek(f) == ',') {
                            next(f);
                            args.addElement(expression(f, run));
                        }
                    }
                    expect(f, ')');
                    return run ? call(name, args) : null;
                }
                return run ? read(f, name) : null;
            }
            default:
                throw new ScriptException("Unexpected token " + (int) t);
        }
    }

    private Object call(String name, Vector args) throws ScriptException {
        if (fragments != null && fragments.containsKey(name)) {
            Object v = invoke(name, args);
            return v == null ? ScriptHost.NULL_VALUE : v;
        }
        return owner.callExternal(name, args);
    }

    private Object read(Frame f, String name) throws ScriptException {
        if (f.vars.containsKey(name)) {
            return f.vars.get(name);
        }
        if (locals != null && locals.containsKey(name)) {
            return locals.get(name);
        }
        if (table != null && table.containsKey(name)) {
            return table.get(name);
        }
        return owner.rejectInternal(name);
    }

    /** A name already held by the call, the run or the page is set there; a new one goes to the run. */
    private void assign(Frame f, String name, Object v) {
        if (v == null) {
            v = ScriptHost.NULL_VALUE;
        }
        if (f.vars.containsKey(name)) {
            f.vars.put(name, v);
        } else if (table != null && table.containsKey(name)) {
            table.put(name, v);
        } else {
            if (locals == null) {
                locals = new Hashtable();
            }
            locals.put(name, v);
        }
    }

    // ---- values ----

    static boolean truth(Object v) {
        if (v == null || v == ScriptHost.NULL_VALUE) {
            return false;
        }
        if (v instanceof Long) {
            return ((Long) v).longValue() != 0;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        if (v instanceof String) {
            return ((String) v).length() > 0;
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).longValue() == ((Long) b).longValue();
        }
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        return a == b;
    }

    private static long number(Object v) throws ScriptException {
        if (v instanceof Long) {
            return ((Long) v).longValue();
        }
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                // falls through
            }
        }
        throw new ScriptException("Not a number: " + v);
    }

    private static String text(Object v) {
        return (v == null || v == ScriptHost.NULL_VALUE) ? "" : v.toString();
    }

    // ---- tokens ----

    private static char next(Frame f) {
        return f.reader.readNext();
    }

    private static char peek(Frame f) {
        int mark = f.reader.position;
        String text = f.reader.text;
        char t = f.reader.readNext();
        f.reader.position = mark;
        f.reader.text = text;
        return t;
    }

    /** Steps back over the token t just read (an indexed token is four bytes, any other two). */
    private static void back(Frame f, char t) {
        if (t == END) {
            return;
        }
        boolean indexed = t == NAME || t == STRING || t == NUMBER || t == EXTERNAL;
        f.reader.position -= indexed ? 4 : 2;
    }

    private static void expect(Frame f, char t) throws ScriptException {
        char got = next(f);
        if (got != t) {
            throw new ScriptException("Expected " + (int) t + " but found " + (int) got);
        }
    }
}
