package com.a.a;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's asynchronous runner (obfuscated as com.a.a.a_2): logout ends the
 * session on a new thread and answers the listener there. Nothing leaves the machine.
 */
public class a_2 {
	private final e session;

	public a_2(e session) {
		this.session = session;
	}

	public void a(Context context, final c listener) {
		new Thread(() -> {
			session.a((String) null);
			session.a(0L);
			listener.a("true", null);
		}).start();
	}
}
