/*
 * Checks that ObjectInputStream$ff19274a behaves as a Clojure proxy over ObjectInputStream: each
 * overridable method calls the fn mapped to its name, and calls the superclass method when no fn
 * is mapped. The helpers write test data with a real ObjectOutputStream, build the proxy over
 * those bytes and install a fn map read from Clojure source. The fn map is per instance:
 * __initClojureFnMappings installs it, and __updateClojureFnMappings then replaces or removes
 * single entries. Atoms passed in as x let the fns record which hooks ran, and in what order.
 */
package taoensso.nippy.io.proxy$java.io;

import static org.junit.jupiter.api.Assertions.*;

import clojure.java.api.Clojure;
import clojure.lang.Atom;
import clojure.lang.IFn;
import clojure.lang.IPersistentVector;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotActiveException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class ObjectInputStreamProxyTest {
    /**
     * Evaluating read forms at run time lets each test write its fn map as Clojure source rather
     * than as hand-built IFn objects.
     */
    private static final IFn EVAL = Clojure.var("clojure.core", "eval");

    private interface Writer { void write(ObjectOutputStream out) throws IOException; }

    /** Evaluates src as the body of (fn [x] ...) and calls it with x, so that fns can close over x. */
    @SuppressWarnings("unchecked")
    private static <T> T clj(String src, Object x) {
        // Wrapping src in a one-argument fn and calling it with x binds x inside the map, so
        // mapped fns can capture an atom or an exception from the test.
        return (T) ((IFn) EVAL.invoke(Clojure.read("(fn [x] " + src + ")"))).invoke(x);
    }

    private static ByteArrayInputStream written(Writer writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The ObjectOutputStream constructor writes the stream header, and closing it flushes
        // buffered block data, so the bytes are complete before they are copied. The reading
        // constructor needs that header.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) { writer.write(out); }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /** The proxy over what writer wrote, with the fn map that fnsSrc gives mapped as init-proxy does. */
    private static ObjectInputStream$ff19274a over(Writer writer, String fnsSrc, Object x) throws IOException {
        // This constructor reads and checks the stream header at once, so the Writer must come
        // from a real ObjectOutputStream.
        ObjectInputStream$ff19274a p = new ObjectInputStream$ff19274a(written(writer));
        p.__initClojureFnMappings(clj(fnsSrc, x));
        return p;
    }

    /**
     * The handler is cast to an intersection with Serializable because writeObject fails on a
     * dynamic proxy whose handler cannot be serialized. Reading such an object back goes through
     * resolveProxyClass.
     */
    private static Object runnableProxy() {
        return Proxy.newProxyInstance(ObjectInputStreamProxyTest.class.getClassLoader(), new Class<?>[] {Runnable.class},
            (InvocationHandler & Serializable) (proxy, method, args) -> null);
    }

    @Test
    void clojureProxyFormConstructsTheCompiledClassAndReachesItsMappings() throws Exception {
        // The ns form makes the proxy form resolve to the same class these tests construct
        // directly, which the first assertion checks by identity.
        IFn make = (IFn) Clojure.var("clojure.core", "load-string").invoke("""
            (ns taoensso.nippy.io)
            (fn [in]
              (let [p (proxy [java.io.ObjectInputStream] [in]
                        (readInt [] (inc (proxy-super readInt))))]
                [p (.readInt p) (vec (keys (proxy-mappings p)))
                 (do (update-proxy p {"readInt" (fn [this] 7)}) (.readInt p))]))""");
        // The stream holds 41; proxy-super readInt reads it and the fn adds one, giving 42. After
        // update-proxy swaps the fn, the same call gives 7.
        IPersistentVector r = (IPersistentVector) make.invoke(written(out -> out.writeInt(41)));
        assertSame(ObjectInputStream$ff19274a.class, r.nth(0).getClass());
        assertEquals(42, ((Number) r.nth(1)).intValue());
        assertEquals(List.of("readInt"), r.nth(2));
        assertEquals(7, ((Number) r.nth(3)).intValue());
    }

    @Test
    void withNoFnMappedEveryCallFallsBackToObjectInputStream() throws Exception {
        ObjectInputStream$ff19274a p = over(out -> {
            out.writeObject(new ArrayList<>(List.of("a", 1, 2.5)));
            out.writeObject(runnableProxy());
            out.writeUnshared(new Date(5));
            out.writeBoolean(true); out.writeByte(-2); out.writeChar('c'); out.writeShort(-3);
            out.writeInt(4); out.writeLong(5); out.writeFloat(6.5f); out.writeDouble(7.5); out.writeUTF("u");
            out.write(new byte[] {-1, -1, -1, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 'l', '\n', 19});
        }, "nil", null);
        // With a nil map this reaches ObjectInputStream, which returns the previous setting,
        // false.
        assertFalse(p.enableResolveObject(true));
        assertEquals(List.of("a", 1, 2.5), p.readObject());
        assertTrue(Proxy.isProxyClass(p.readObject().getClass()));
        assertEquals(new Date(5), p.readUnshared());
        assertTrue(p.readBoolean());
        assertEquals(-2, p.readByte());
        assertEquals('c', p.readChar());
        assertEquals(-3, p.readShort());
        assertEquals(4, p.readInt());
        assertEquals(5L, p.readLong());
        assertEquals(6.5f, p.readFloat());
        assertEquals(7.5, p.readDouble());
        assertEquals("u", p.readUTF());
        // The three -1 bytes give 255 as one unsigned byte and then 65535 as an unsigned short.
        // That leaves 14 bytes: 8 to 18, 'l', '\n' and 19.
        assertEquals(255, p.readUnsignedByte());
        assertEquals(65535, p.readUnsignedShort());
        assertEquals(14, p.available());
        assertEquals(8, p.read());
        byte[] b = new byte[2];
        p.readFully(b);
        assertArrayEquals(new byte[] {9, 10}, b);
        assertEquals(1, p.read(b, 1, 1));
        assertEquals(2, p.read(b));
        assertArrayEquals(new byte[] {12, 13}, b);
        assertEquals(1, p.readNBytes(b, 0, 1));
        assertEquals(14, b[0]);
        assertEquals(1, p.skipBytes(1));
        assertEquals(1, p.skip(1));
        assertArrayEquals(new byte[] {17}, p.readNBytes(1));
        // readLine takes the remaining 18 and 'l' and stops at the newline, which leaves only 19
        // for readAllBytes, so transferTo then moves nothing.
        assertEquals("\u0012l", p.readLine());
        assertArrayEquals(new byte[] {19}, p.readAllBytes());
        assertEquals(0, p.transferTo(new ByteArrayOutputStream()));
    }

    @Test
    void resolveFnsDecideClassesAndTheirExceptionsReachTheCaller() throws Exception {
        Atom names = new Atom(PersistentVector.EMPTY);
        Writer list = out -> out.writeObject(new ArrayList<>(List.of(1)));
        ObjectInputStream$ff19274a p = over(list, """
            {"resolveClass" (fn [this d] (swap! x conj (.getName d)) (Class/forName (.getName d)))}""", names);
        assertEquals(List.of(1), p.readObject());
        // Integer's descriptor is followed by that of its serializable superclass Number, so
        // resolveClass runs once per descriptor, including superclasses.
        assertEquals(List.of("java.util.ArrayList", "java.lang.Integer", "java.lang.Number"), names.deref());

        // Both a checked and an unchecked exception thrown from the fn must reach the caller as
        // the very same instance.
        for (Exception e : new Exception[] {new ClassNotFoundException("checked"), new IllegalStateException("unchecked")}) {
            p = over(list, "{\"resolveClass\" (fn [this d] (throw x))}", e);
            assertSame(e, assertThrows(e.getClass(), p::readObject));
        }

        p = over(out -> out.writeObject(runnableProxy()),
            "{\"resolveProxyClass\" (fn [this names] (throw (java.io.InvalidClassException. (pr-str (vec names)))))}", null);
        // resolveProxyClass receives the interface names of the written dynamic proxy, here only
        // Runnable.
        assertEquals("[\"java.lang.Runnable\"]", assertThrows(InvalidClassException.class, p::readObject).getMessage());
    }

    @Test
    void resolveObjectFnReplacesObjectsOnceEnabled() throws Exception {
        ObjectInputStream$ff19274a p = over(out -> out.writeObject(new ArrayList<>(List.of("a"))),
            "{\"resolveObject\" (fn [this o] (if (string? o) (.toUpperCase o) o))}", null);
        // resolveObject is only called after enableResolveObject(true). Leave out this call and
        // the string comes back unchanged.
        assertFalse(p.enableResolveObject(true));
        assertEquals(List.of("A"), p.readObject());
    }

    @Test
    void dataReadsConvertFnResultsAndShareOneFnByArity() throws Exception {
        // With the no-arg constructor there is no underlying stream, so every value below comes
        // from a mapped fn.
        ObjectInputStream$ff19274a p = new ObjectInputStream$ff19274a();
        Atom calls = new Atom(PersistentVector.EMPTY);
        p.__initClojureFnMappings(clj("""
            {"readByte" (fn [this] 200) "readShort" (fn [this] 40000) "readChar" (fn [this] \\x)
             "read" (fn ([this] 1) ([this b] 2) ([this b off len] -1))
             "readFully" (fn ([this b] (aset-byte b 0 2)) ([this b off len] (aset-byte b off len)))
             "readNBytes" (fn ([this n] (byte-array [n])) ([this b off len] (+ off len)))
             "readBoolean" (fn [this] true) "readUnsignedByte" (fn [this] 6) "readUnsignedShort" (fn [this] 7)
             "readFloat" (fn [this] 8.5) "readDouble" (fn [this] 9.5) "readUTF" (fn [this] "utf")
             "readLine" (fn [this] "line") "readUnshared" (fn [this] :unshared) "readAllBytes" (fn [this] (byte-array [1]))
             "available" (fn [this] 10) "skip" (fn [this n] (inc n)) "skipBytes" (fn [this n] (inc n))
             "transferTo" (fn [this out] 13) "enableResolveObject" (fn [this on] on)
             "readStreamHeader" (fn [this] (swap! x conj :header)) "reset" (fn [this] (swap! x conj :reset))
             "mark" (fn [this n] (swap! x conj n)) "skipNBytes" (fn [this n] (swap! x conj n))}""", calls));
        // Fn results are narrowed to the Java return type: 200 becomes byte -56 (200 - 256), and
        // 40000 becomes short -25536 (40000 - 65536).
        assertEquals(-56, p.readByte());
        assertEquals(-25536, p.readShort());
        assertEquals('x', p.readChar());
        byte[] b = new byte[2];
        // A single multi-arity fn serves every overload of read; the number of arguments picks the
        // arity.
        assertEquals(List.of(1, 2, -1), List.of(p.read(), p.read(b), p.read(b, 0, 1)));
        p.readFully(b);
        p.readFully(b, 1, 4);
        // readFully(b) sets b[0] to 2, and readFully(b, 1, 4) stores len 4 at offset 1.
        assertArrayEquals(new byte[] {2, 4}, b);
        assertArrayEquals(new byte[] {5}, p.readNBytes(5));
        assertEquals(3, p.readNBytes(b, 1, 2));
        // skip(11) returns 12 as a long and skipBytes(11) returns 12 as an int. The double 8.5
        // comes back as float 8.5f.
        assertEquals(List.of(true, 6, 7, 8.5f, 9.5, "utf", "line", Keyword.intern("unshared"), 10, 12L, 12, 13L, true),
            List.of(p.readBoolean(), p.readUnsignedByte(), p.readUnsignedShort(), p.readFloat(), p.readDouble(),
                p.readUTF(), p.readLine(), p.readUnshared(), p.available(), p.skip(11), p.skipBytes(11),
                p.transferTo(null), p.enableResolveObject(true)));
        assertArrayEquals(new byte[] {1}, p.readAllBytes());
        p.readStreamHeader();
        p.reset();
        p.mark(3);
        p.skipNBytes(4);
        // Void methods also reach their fns; the atom records them in call order.
        assertEquals("[:header :reset 3 4]", RT.printString(calls.deref()));

        p.__updateClojureFnMappings(clj("{\"readChar\" (fn [this] 120)}", null));
        // For char, the fn result is cast, not converted numerically, so a number 120 fails where
        // a character literal works.
        assertThrows(ClassCastException.class, p::readChar);
    }

    @Test
    void remappingReplacesSameNamedFnsKeepsOthersAndNilFallsBack() throws Exception {
        ObjectInputStream$ff19274a p = over(out -> out.writeInt(9),
            "{\"readInt\" (fn [this] 1) \"readLong\" (fn [this] 2)}", null);
        // An update replaces only the named entry, so readLong keeps the fn from the first map.
        p.__updateClojureFnMappings(clj("{\"readInt\" (fn [this] 3)}", null));
        assertEquals(3, p.readInt());
        assertEquals(2L, p.readLong());
        // Mapping a name to nil removes the override, and readInt reads 9 from the stream.
        p.__updateClojureFnMappings(clj("{\"readInt\" nil}", null));
        assertEquals(9, p.readInt());
    }

    @Test
    void noArgConstructionRoutesReadObjectToReadObjectOverride() throws Exception {
        ObjectInputStream$ff19274a p = new ObjectInputStream$ff19274a();
        // The no-arg ObjectInputStream constructor sends readObject to readObjectOverride, which
        // returns null until a fn is mapped.
        assertNull(p.readObject());
        p.__initClojureFnMappings(clj("{\"readObjectOverride\" (fn [this] :override)}", null));
        assertEquals(Keyword.intern("override"), p.readObject());
    }

    @Test
    void hooksThatJdkReadObjectMethodsCallReachTheirFns() throws Exception {
        Atom calls = new Atom(PersistentVector.EMPTY);
        // Date's and Random's own readObject methods call defaultReadObject and readFields on this
        // proxy. That is how those mapped hooks run during readObject, as the recorded order
        // shows.
        ObjectInputStream$ff19274a p = over(out -> { out.writeObject(new Date(5)); out.writeObject(new Random(1)); }, """
            {"defaultReadObject" (fn [this] (swap! x conj :defaultReadObject) (proxy-super defaultReadObject))
             "readFields" (fn [this] (swap! x conj :readFields) (proxy-super readFields))
             "readClassDescriptor" (fn [this] (let [d (proxy-super readClassDescriptor)] (swap! x conj (.getName d)) d))
             "registerValidation" (fn [this v priority] (swap! x conj priority))}""", calls);
        assertEquals(new Date(5), p.readObject());
        assertEquals(new Random(1).nextLong(), ((Random) p.readObject()).nextLong());
        p.registerValidation(() -> {}, 3);
        assertEquals("[\"java.util.Date\" :defaultReadObject \"java.util.Random\" :readFields 3]", RT.printString(calls.deref()));

        p.__updateClojureFnMappings(clj("{\"registerValidation\" nil}", null));
        // Without the fn, ObjectInputStream rejects registerValidation outside a readObject call
        // with NotActiveException.
        assertThrows(NotActiveException.class, () -> p.registerValidation(() -> {}, 3));
    }

    @Test
    void objectAndStreamMethodsAnswerFromTheirFns() throws Exception {
        ObjectInputStream$ff19274a p = new ObjectInputStream$ff19274a();
        // Before mapping, the Object and InputStream defaults apply: clone throws because the
        // class is not Cloneable, and hashCode and toString are the identity versions.
        assertThrows(CloneNotSupportedException.class, p::clone);
        assertFalse(p.markSupported());
        assertTrue(p.equals(p));
        assertEquals(System.identityHashCode(p), p.hashCode());
        assertEquals(ObjectInputStream$ff19274a.class.getName() + "@" + Integer.toHexString(p.hashCode()), p.toString());
        Atom closed = new Atom(false);
        p.__initClojureFnMappings(clj("""
            {"clone" (fn [this] :copy) "close" (fn [this] (reset! x true)) "toString" (fn [this] "proxy")
             "equals" (fn [this o] (= o :same)) "hashCode" (fn [this] 7) "markSupported" (fn [this] true)}""", closed));
        assertEquals(Keyword.intern("copy"), p.clone());
        p.close();
        assertEquals(true, closed.deref());
        assertEquals("proxy", p.toString());
        assertTrue(p.equals(Keyword.intern("same")));
        assertEquals(7, p.hashCode());
        assertTrue(p.markSupported());
    }

    @Test
    void checkedExceptionsFromFnsAndTheSuperclassLeaveUnchanged() throws Exception {
        IOException fromFn = new IOException("fn");
        ObjectInputStream$ff19274a p = over(out -> {}, "{\"readLong\" (fn [this] (throw x))}", fromFn);
        assertSame(fromFn, assertThrows(IOException.class, p::readLong));
        // The stream holds only its header, so the unmapped readInt ends in the superclass's
        // EOFException.
        assertThrows(EOFException.class, p::readInt);
    }
}
