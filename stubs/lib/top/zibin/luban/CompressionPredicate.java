// Small working replacement of Luban's (top.zibin.luban) CompressionPredicate, written from the app's callers.
package top.zibin.luban;

/** Says whether the image at path is to be compressed; one it rejects is passed on as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}
