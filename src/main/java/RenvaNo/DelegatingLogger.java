/*
 * Implements LogListener by forwarding every report and flush call unchanged to an optional
 * LogSink, and also owns a TranslatorEngine that translate uses to convert single lines. When no
 * sink was given, all report calls are dropped silently. Checked CodecException failures from the
 * engine, both during construction and in translate, are rethrown wrapped in the unchecked
 * MimeRuntimeException.
 */
package RenvaNo;

public class DelegatingLogger implements LogListener {
   public DelegatingLogger() {
      this (null);
   }
   public DelegatingLogger (LogSink listener) {
      this (listener, null);
   }
   /**
    * The engine receives this object as its first argument, and as its host too when no host is
    * passed. The engine's initialized flag is true only while strict, verbose and trace are
    * switched off, and is set back to false once the setup has succeeded.
    */
   public DelegatingLogger (LogSink listener, Object host) {
      this.listener = listener;
      try {
         this.engine = new TranslatorEngine (this, host == null ? this : host);
         engine.initialized = true;
         engine.setStrict (false);
         engine.setVerbose (false);
         engine.setTrace (false);
      }
      catch (CodecException e) {
         throw new MimeRuntimeException (e);
      }
      engine.initialized = false;
   }

   /**
    * Returns whatever the engine produces for the line; a CodecException surfaces as
    * MimeRuntimeException, so callers need no checked-exception handling.
    */
   public String translate (String line) {
      try {
         return engine.translate (line);
      }
      catch (CodecException e) {
         throw new MimeRuntimeException (e);
      }
   }
   // delegation (wrapper pattern) implementation of `LogListener'
   @Override
   public void reportWarning (String t, String s, int n, String top) {
      // A null listener, as in the no-argument constructor, turns this and every other report
      // method into a no-op.
      if (listener != null) {
         listener.reportWarning (t, s, n, top);
      }
   }
   @Override
   public void reportInfo (String t, String s, String target) {
      if (listener != null) {
         listener.reportInfo (t, s, target);
      }
   }
   @Override
   public void flush() {
      if (listener != null) {
         listener.flush();
      }
   }
   @Override
   public void reportError (String t, String s, int n, String top) {
      if (listener != null) {
         listener.reportError (t, s, n, top);
      }
   }
   @Override
   public void reportCode (int radix, String s) {
      if (listener != null) {
         listener.reportCode (radix, s);
      }
   }
   @Override
   public void reportPair (String s, String p) {
      if (listener != null) {
         listener.reportPair (s, p);
      }
   }
   @Override
   public void reportDetail (String t, String s, String target, String details) {
      if (listener != null) {
         listener.reportDetail (t, s, target, details);
      }
   }
   @Override
   public void reportTrace (String t, String s, String target) {
      if (listener != null) {
         listener.reportTrace (t, s, target);
      }
   }
   @Override
   public void reportNote (String t, String s, String target) {
      if (listener != null) {
         listener.reportNote (t, s, target);
      }
   }
   @Override
   public void reportMessage (String s) {
      if (listener != null) {
         listener.reportMessage (s);
      }
   }
   @Override
   public void reportSource (String s, String t, String filename, String lines) {
      if (listener != null) {
         listener.reportSource (s, t, filename, lines);
      }
   }
   @Override
   public void reportRecord (int level, String info, int status, String at, String reported, String top, String stack, int level2) {
      if (listener != null) {
         listener.reportRecord (level, info, status, at, reported, top, stack, level2);
      }
   }
   private LogSink listener;
   private TranslatorEngine engine;
}
