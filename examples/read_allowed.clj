;; Reads the Java-serialized objects in a file through the project's compiled proxy class,
;; letting through only the named classes.
;; Usage: clojure.main examples/read_allowed.clj FILE ALLOWED-CLASS-NAME...
(ns taoensso.nippy.io)

(let [[file & allowed] *command-line-args*
      allowed (set allowed)]
  (with-open [in (java.io.FileInputStream. ^String file)
              ois (proxy [java.io.ObjectInputStream] [in]
                    (resolveClass [^java.io.ObjectStreamClass desc]
                      (if (contains? allowed (.getName desc))
                        (proxy-super resolveClass desc)
                        (throw (java.io.InvalidClassException. (.getName desc) "class not allowed")))))]
    (println "proxy class:" (.getName (class ois)))
    (println "loaded from:" (some-> (class ois) .getProtectionDomain .getCodeSource .getLocation str))
    (try
      (loop []
        (println "read:" (pr-str (.readObject ois)))
        (recur))
      (catch java.io.EOFException _)
      (catch java.io.InvalidClassException e
        (println "refused:" (.getMessage e))))))
