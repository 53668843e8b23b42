/*
 * Builds a compressed JSON report from records held in a lazily provided k_2 and passes the
 * current time and a user-agent string into that same k_2. Both methods that touch k_2 (d and g)
 * lock on this instance, so a read-then-b sequence in d cannot interleave with a write from g. The
 * public entry points a and i only hand work to executor e when the device user is unlocked;
 * otherwise they return m_2.e with an empty string or null. b() declares the component and its
 * dependencies for the container.
 */
package com.google.firebase.q;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.os.UserManagerCompat;

import c.c.a.b.e.m_2;

import com.google.firebase.components.f0;
import com.google.firebase.components.n;
import com.google.firebase.components.v;
import com.google.firebase.r.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class f_2 implements i_2, j_2 {
   private final Set<g_2> d;
   private final Context b;
   private final Executor e;
   private final b_2<k_2> a;
   private final b_2<com.google.firebase.t.i_2> c_4;

   private f_2(Context context, String s, Set<g_2> set, b_2<com.google.firebase.t.i_2> userAgentProvider, Executor executor) {
      // The provider is a lambda, so each get() on it constructs a new k_2 from context and s.
      this(() -> new k_2(context, s), set, executor, userAgentProvider, context);
   }

   @VisibleForTesting
   f_2(b_2<k_2> storageProvider, Set<g_2> consumers, Executor executor, b_2<com.google.firebase.t.i_2> userAgentProvider, Context context) {
      this.a = storageProvider;
      this.d = consumers;
      this.e = executor;
      this.c_4 = userAgentProvider;
      this.b = context;
   }

   @NonNull
   public static n<f_2> b() {
      f0 qualifiedExecutor = f0.a(com.google.firebase.m.a.a_2.class, Executor.class);
      // The component is exposed under f_2, i_2 and j_2. s is taken from l() of the container's
      // com.google.firebase.i_2, and the executor is the one qualified by
      // com.google.firebase.m.a.a_2.
      return n.d(f_2.class, i_2.class, j_2.class).b(v.j(Context.class)).b(v.j(com.google.firebase.i_2.class)).b(v.l(g_2.class)).b(v.k(com.google.firebase.t.i_2.class)).b(v.i(qualifiedExecutor)).e(container -> new f_2(container.a(Context.class), container.a(com.google.firebase.i_2.class).l(), container.g(g_2.class), container.c(com.google.firebase.t.i_2.class), (Executor) container.f(qualifiedExecutor))).c();
   }

   // Drains the stored records into a gzipped, base64-encoded JSON payload.
   private String d() throws IOException, JSONException {
      synchronized (this) {
         k_2 storage = this.a.get();
         List<l_2> records = storage.c();
         // b runs only after the list has been read, and both happen under the same lock.
         storage.b();
         JSONArray array = new JSONArray();

         for (int i = 0; i < records.size(); ++i) {
            l_2 record = records.get(i);
            JSONObject object = new JSONObject();
            // Each record becomes {"agent": c(), "dates": [...]}; with no records the payload is
            // {"heartbeats": [], "version": "2"}.
            object.put("agent", record.c());
            object.put("dates", new JSONArray(record.b()));
            array.put(object);
         }

         JSONObject payload = new JSONObject();
         payload.put("heartbeats", array);
         payload.put("version", "2");
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // Flags 11 combine Base64 URL_SAFE (8), NO_WRAP (2) and NO_PADDING (1). Closing the gzip
         // stream first writes its trailer through the base64 layer, so the buffer must be read
         // only after this block ends.
         try (Base64OutputStream base64Stream = new Base64OutputStream(stream, 11);
              GZIPOutputStream gzipStream = new GZIPOutputStream(base64Stream)) {
            gzipStream.write(payload.toString().getBytes("UTF-8"));
         }

         return stream.toString("UTF-8");
      }
   }

   private Void g() {
      synchronized (this) {
         this.a.get().g(System.currentTimeMillis(), this.c_4.get().a());
         return null;
      }
   }

   @Override
   public c.c.a.b.e.j_2<String> a() {
      // If the user is locked, an empty string is returned at once and the stored records stay
      // untouched.
      return UserManagerCompat.isUserUnlocked(this.b) ? m_2.c(this.e, () -> d()) : m_2.e("");
   }

   public Void h() {
      return this.g();
   }

   public c.c.a.b.e.j_2<Void> i() {
      // With no consumers or a locked user, nothing is scheduled and m_2.e(null) is returned.
      return this.d.size() <= 0 ? m_2.e(null) : (!UserManagerCompat.isUserUnlocked(this.b) ? m_2.e(null) : m_2.c(this.e, new a_2(this)));
   }
}
