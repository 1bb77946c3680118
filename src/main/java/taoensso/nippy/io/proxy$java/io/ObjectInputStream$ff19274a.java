/*
 * Lets Clojure code replace any of this ObjectInputStream's overridable methods at run time by
 * storing functions in a persistent map keyed by method name. Every override looks up its own name
 * in that map. When a function is found, it is invoked with this instance as the first argument,
 * followed by the call's own arguments, and its result is cast or unboxed to the Java return type;
 * otherwise the superclass method runs. The map is the only state, and the init and update methods
 * replace it whole, so new mappings take effect on the next call. Failures, checked or not, reach
 * the caller unchanged through one private rethrow helper.
 */
package taoensso.nippy.io.proxy$java.io;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * Clojure proxy over ObjectInputStream. Each method calls the fn mapped
 * under its name, or the superclass method when no fn is mapped.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class ObjectInputStream$ff19274a extends ObjectInputStream implements IProxy {
// Maps method-name strings to IFn values. It is volatile so that a map installed by one thread is
// seen by the next lookup on any other thread without locking; each write replaces the reference
// rather than changing a map in place.
private volatile IPersistentMap fnMap;
// The superclass constructor reads and checks the stream header here, calling readStreamHeader
// before __initClojureFnMappings can run, so a readStreamHeader function added later takes no part
// in that first header read.
public ObjectInputStream$ff19274a(InputStream in) throws IOException {
    super(in);
}
// Runs the superclass's protected no-argument constructor, which attaches no underlying stream, so
// reads on an instance built this way depend on mapped functions such as readObjectOverride.
public ObjectInputStream$ff19274a() throws IOException {

}
// Replaces the whole mapping; any method whose name is absent from m falls back to the superclass
// behavior from the next call on.
public void __initClojureFnMappings(IPersistentMap m){
    fnMap = m;
}
// Merges m into the current map: cons on a persistent map adds each entry of m, so for m of
// {"read" f} any existing "read" entry is replaced and other entries stay. fnMap must already be
// set by __initClojureFnMappings, since cons is called on it directly.
public void __updateClojureFnMappings(IPersistentMap m){
    fnMap = (IPersistentMap) fnMap.cons(m);
}
// Returns the current persistent map; a caller holding it does not see later updates, because
// updates install a new map rather than altering this one.
public IPersistentMap __getClojureFnMappings(){
    return fnMap;
}
public int available(){
    // The try exists because the superclass methods declare IOException, which this signature does
    // not; every override wrapped in a try follows the same scheme.
    try{
        Object fnObj = RT.get(fnMap,"available");
        // The mapped function must return a Number. intValue truncates, so a result of 3.9 yields
        // 3, and a non-Number causes a ClassCastException that rethrow passes on.
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this)).intValue();

        return super.available();
    }

 catch(Throwable t){
    // rethrow never returns normally; the throw in front only tells the compiler that the method
    // cannot fall off its end.
    throw rethrow(t);
}

}
public Object clone(){
    try {
        Object fnObj = RT.get(fnMap,"clone");
        if(fnObj != null)
            return ((IFn)  fnObj).invoke(this);

        // Object.clone declares CloneNotSupportedException, so this call also needs the
        // surrounding catch.
        return super.clone();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public void close(){
    try {
        // For void methods the function's return value is ignored, and the else keeps the
        // superclass method from also running when a function is mapped.
        Object fnObj = RT.get(fnMap,"close");
        if(fnObj != null)
            ((IFn)  fnObj).invoke(this);

        else
        super.close();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public void defaultReadObject(){
    try {
        Object fnObj = RT.get(fnMap,"defaultReadObject");
        if(fnObj != null)
            ((IFn)  fnObj).invoke(this);

        else
        super.defaultReadObject();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// hashCode, markSupported, toString, enableResolveObject, equals and mark have no try because
// neither their superclass versions nor IFn.invoke declare checked exceptions.
public int hashCode(){
    Object fnObj = RT.get(fnMap,"hashCode");
    if(fnObj != null)
        return ((Number)((IFn)  fnObj).invoke(this)).intValue();

    return super.hashCode();
}
public boolean markSupported(){
    Object fnObj = RT.get(fnMap,"markSupported");
    if(fnObj != null)
        return ((Boolean)((IFn)  fnObj).invoke(this)).booleanValue();

    return super.markSupported();
}
// All three read overloads share the single key "read", so one mapped function replaces all of
// them and must accept one, two or four arguments (this, then the buffer, offset and length).
public int read(){
    try {
        Object fnObj = RT.get(fnMap,"read");
        if(fnObj != null)
            return ((Number) ((IFn)  fnObj).invoke(this)).intValue();

        return super.read();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public byte[] readAllBytes()  {
    try {
        Object fnObj = RT.get(fnMap,"readAllBytes");
        if(fnObj != null)
            return (byte[]) ((IFn)  fnObj).invoke(this);

        return super.readAllBytes();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public boolean readBoolean(){
    try {
        Object fnObj = RT.get(fnMap,"readBoolean");
        if(fnObj != null)
            return ((Boolean)((IFn)  fnObj).invoke(this)).booleanValue();

        return super.readBoolean();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// The function's int is narrowed to a byte, so a result of 300 comes back as 300 - 256 = 44 rather
// than failing.
public byte readByte(){
    try{
        Object fnObj = RT.get(fnMap,"readByte");
        if(fnObj != null)
            return (byte) ((Number)((IFn)  fnObj).invoke(this)).intValue();

        return super.readByte();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// Unlike the numeric readers, this one requires the result to be a Character; a Number from the
// function causes a ClassCastException.
public char readChar(){
    try{
        Object fnObj = RT.get(fnMap,"readChar");
        if(fnObj != null)
            return ((Character) ((IFn)  fnObj).invoke(this)).charValue();

        return super.readChar();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public ObjectStreamClass readClassDescriptor(){
    try {
        Object fnObj = RT.get(fnMap,"readClassDescriptor");
        if(fnObj != null)
            return (ObjectStreamClass) ((IFn)  fnObj).invoke(this);

        return super.readClassDescriptor();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public double readDouble()
{
    try {
        Object fnObj = RT.get(fnMap,"readDouble");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this)).doubleValue();

        return super.readDouble();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public ObjectInputStream.GetField readFields(){
    try{
        Object fnObj = RT.get(fnMap,"readFields");
        if(fnObj != null)
            return (ObjectInputStream.GetField) ((IFn)  fnObj).invoke(this);

        return super.readFields();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public float readFloat(){
    try {
        Object fnObj = RT.get(fnMap,"readFloat");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this)).floatValue();

        return super.readFloat();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public int readInt(){
    try {
        Object fnObj = RT.get(fnMap,"readInt");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this)).intValue();

        return super.readInt();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public String readLine(){
    try {
        Object fnObj = RT.get(fnMap,"readLine");
        if(fnObj != null)
            return (String) ((IFn)  fnObj).invoke(this);

        return super.readLine();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public long readLong(){
    try {
        Object fnObj = RT.get(fnMap,"readLong");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this)).longValue();

        return super.readLong();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public Object readObjectOverride(){
    try {
        Object fnObj = RT.get(fnMap,"readObjectOverride");
        if(fnObj != null)
            return ((IFn)  fnObj).invoke(this);

        return super.readObjectOverride();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// Narrowed as in readByte: a function result of 70000 yields 70000 - 65536 = 4464.
public short readShort(){
    try{
        Object fnObj = RT.get(fnMap,"readShort");
        if(fnObj != null)
            return (short) ((Number)((IFn)  fnObj).invoke(this)).intValue();

        return super.readShort();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public void readStreamHeader(){
    try {
        Object fnObj = RT.get(fnMap,"readStreamHeader");
        if(fnObj != null)
            ((IFn)  fnObj).invoke(this);

        else
        super.readStreamHeader();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public String readUTF(){
    try {
        Object fnObj = RT.get(fnMap,"readUTF");
        if(fnObj != null)
            return (String) ((IFn)  fnObj).invoke(this);

        return super.readUTF();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public Object readUnshared(){
    try {
        Object fnObj = RT.get(fnMap,"readUnshared");
        if(fnObj != null)
            return ((IFn)  fnObj).invoke(this);

        return super.readUnshared();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public int readUnsignedByte(){
    try {
        Object fnObj = RT.get(fnMap,"readUnsignedByte");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this)).intValue();

        return super.readUnsignedByte();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public int readUnsignedShort(){
    try{
        Object fnObj = RT.get(fnMap,"readUnsignedShort");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this)).intValue();

        return super.readUnsignedShort();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public void reset(){
    try {
        Object fnObj = RT.get(fnMap,"reset");
        if(fnObj != null)
            ((IFn)  fnObj).invoke(this);

        else
        super.reset();
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public String toString(){
    Object fnObj = RT.get(fnMap,"toString");
    if(fnObj != null)
        return (String) ((IFn)  fnObj).invoke(this);

    return super.toString();
}
// The primitive flag is passed as the shared Boolean.TRUE or Boolean.FALSE, and the previous
// setting returned by the function must be a Boolean.
public boolean enableResolveObject(boolean p1){
    Object fnObj = RT.get(fnMap,"enableResolveObject");
    if(fnObj != null)
        return ((Boolean)((IFn)  fnObj).invoke(this,p1?Boolean.TRUE:Boolean.FALSE)).booleanValue();

    return super.enableResolveObject(p1);
}


// equals and hashCode look up separate keys, so mapping one without the other can make instances
// that compare equal produce different hash codes.
public boolean equals(Object p1){
    Object fnObj = RT.get(fnMap,"equals");
    if(fnObj != null)
        return ((Boolean)((IFn)  fnObj).invoke(this,p1)).booleanValue();

    return super.equals(p1);
}
// The int read limit is autoboxed to an Integer before the call, as are the other int arguments
// below.
public void mark(int p1){
    Object fnObj = RT.get(fnMap,"mark");
    if(fnObj != null)
        ((IFn)  fnObj).invoke(this, p1);

    else
    super.mark(p1);
}
// Shares the "read" key with read() and read(byte[],int,int), so the function receives two
// arguments here.
public int read(byte[] p1){
    try {
        Object fnObj = RT.get(fnMap,"read");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this,p1)).intValue();

        return super.read(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// Both readFully overloads share the "readFully" key, so the function is called with either two or
// four arguments.
public void readFully(byte[] p1){
    try {
        Object fnObj = RT.get(fnMap,"readFully");
        if(fnObj != null)
            ((IFn)  fnObj).invoke(this,p1);

        else
        super.readFully(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// readNBytes(int) and readNBytes(byte[],int,int) share one key but return different types. The
// same function must return a byte array for the two-argument call and a Number for the
// four-argument call.
public byte[] readNBytes(int p1)  {
    try {
        Object fnObj = RT.get(fnMap,"readNBytes");
        if(fnObj != null)
            return (byte[]) ((IFn)  fnObj).invoke(this,p1);

        return super.readNBytes(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public Class resolveClass(ObjectStreamClass p1){
    try {
        Object fnObj = RT.get(fnMap,"resolveClass");
        if(fnObj != null)
            return (Class) ((IFn)  fnObj).invoke(this,p1);

        return super.resolveClass(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public Object resolveObject(Object p1){
    try {
        Object fnObj = RT.get(fnMap,"resolveObject");
        if(fnObj != null)
            return ((IFn)  fnObj).invoke(this,p1);

        return super.resolveObject(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public Class resolveProxyClass(String[] p1){
    try {
        Object fnObj = RT.get(fnMap,"resolveProxyClass");
        if(fnObj != null)
            return (Class) ((IFn)  fnObj).invoke(this,p1);

        return super.resolveProxyClass(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// The long is boxed through Numbers.num, and the result is read with longValue, so counts beyond
// the int range are kept.
public long skip(long p1){
    try {
        Object fnObj = RT.get(fnMap,"skip");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this,Numbers.num(p1))).longValue();

        return super.skip(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public int skipBytes(int p1){
    try {
        Object fnObj = RT.get(fnMap,"skipBytes");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this, p1)).intValue();

        return super.skipBytes(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// As in skip, the long count is boxed with Numbers.num; the function's result is discarded.
public void skipNBytes(long p1){
    try {
        Object fnObj = RT.get(fnMap,"skipNBytes");
        if(fnObj != null)
            ((IFn)  fnObj).invoke(this,Numbers.num(p1));

        else
        super.skipNBytes(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// The function's result must be a Number; longValue keeps byte counts larger than
// Integer.MAX_VALUE.
public long transferTo(OutputStream p1){
    try {
        Object fnObj = RT.get(fnMap,"transferTo");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this,p1)).longValue();

        return super.transferTo(p1);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// The validation object and its priority reach the function as separate arguments, with the
// priority autoboxed to an Integer.
public void registerValidation(ObjectInputValidation p1,int p2){
    try {
        Object fnObj = RT.get(fnMap,"registerValidation");
        if(fnObj != null)
            ((IFn)  fnObj).invoke(this,p1,p2);

        else
        super.registerValidation(p1,p2);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
// Four-argument form of the shared "read" key: the function receives this, the buffer, the offset
// and the length.
public int read(byte[] p1,int p2,int p3){
    try {
        Object fnObj = RT.get(fnMap,"read");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this,p1,p2,p3)).intValue();

        return super.read(p1,p2,p3);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public void readFully(byte[] p1,int p2,int p3){
    try {
        Object fnObj = RT.get(fnMap,"readFully");
        if(fnObj != null)
            ((IFn)  fnObj).invoke(this,p1,p2,p3);

        else
        super.readFully(p1,p2,p3);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
public int readNBytes(byte[] p1,int p2,int p3)  {
    try {
        Object fnObj = RT.get(fnMap,"readNBytes");
        if(fnObj != null)
            return ((Number)((IFn)  fnObj).invoke(this,p1,p2,p3)).intValue();

        return super.readNBytes(p1,p2,p3);
    }

 catch(Throwable t){
    throw rethrow(t);
}

}
/**
 * Rethrows any throwable, checked or not, without declaring it.
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // At each call site T is inferred as RuntimeException, and generic casts are erased, so the
    // cast performs no runtime check and the original throwable, checked or not, is thrown as is;
    // no RuntimeException is ever returned.
    throw (T) thrown;
}

}
