/*
 * Fans every OkHttp call event out to a list of listeners, so that several EventListener factories
 * can observe one client, which accepts only a single factory. EventListenerWrapperFactory builds
 * one wrapper per call by asking each wrapped factory for its own listener. Each callback of the
 * wrapper then passes its arguments unchanged to those listeners in list order before running the
 * base EventListener method. No callback filters, reorders or copies the arguments, so every
 * listener sees the same objects.
 */
package com.hihonor.hm.networkkit.listener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class EventListenerWrapper extends EventListener {
    /**
     * Holds one listener per factory, in factory order. It may be null or empty, and then each
     * callback only runs the base implementation.
     */
    private final List<EventListener> eventListenerList;

    public EventListenerWrapper(List<EventListener> eventListenerList) {
        this.eventListenerList = eventListenerList;
    }

    /**
     * OkHttp asks this factory once per Call, so each call gets fresh listeners from every wrapped
     * factory, and a stateful listener can keep per-call timings without sharing them across
     * calls.
     */
    public static class EventListenerWrapperFactory implements Factory {
        private List<Factory> eventListenerFactoryList;

        public EventListenerWrapperFactory(List<Factory> eventListenerFactoryList) {
            this.eventListenerFactoryList = eventListenerFactoryList;
        }

        @Override // okhttp3.EventListener.Factory
        public EventListener create(Call call) {
            List<EventListener> eventListeners = new ArrayList<>();
            List list = this.eventListenerFactoryList;
            if (!(list == null || list.isEmpty())) {
                for (Factory factory : this.eventListenerFactoryList) {
                    eventListeners.add(factory.create(call));
                }
            }
            return new EventListenerWrapper(eventListeners);
        }
    }

    @Override // okhttp3.EventListener
    public void callStart(Call call) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.callStart(call);
            }
        }
        // The base EventListener callbacks are empty, so this super call, like those in the other
        // callbacks, adds no behavior.
        super.callStart(call);
    }

    @Override // okhttp3.EventListener
    public void callEnd(Call call) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.callEnd(call);
            }
        }
        super.callEnd(call);
    }

    @Override // okhttp3.EventListener
    public void callFailed(Call call, IOException ioe) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.callFailed(call, ioe);
            }
        }
        super.callFailed(call, ioe);
    }

    @Override // okhttp3.EventListener
    public void canceled(Call call) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.canceled(call);
            }
        }
        super.canceled(call);
    }

    @Override // okhttp3.EventListener
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.connectEnd(call, inetSocketAddress, proxy, protocol);
            }
        }
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override // okhttp3.EventListener
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
            }
        }
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    @Override // okhttp3.EventListener
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.connectStart(call, inetSocketAddress, proxy);
            }
        }
        super.connectStart(call, inetSocketAddress, proxy);
    }

    @Override // okhttp3.EventListener
    public void connectionAcquired(Call call, Connection connection) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.connectionAcquired(call, connection);
            }
        }
        super.connectionAcquired(call, connection);
    }

    @Override // okhttp3.EventListener
    public void connectionReleased(Call call, Connection connection) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.connectionReleased(call, connection);
            }
        }
        super.connectionReleased(call, connection);
    }

    @Override // okhttp3.EventListener
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.dnsEnd(call, domainName, inetAddressList);
            }
        }
        super.dnsEnd(call, domainName, inetAddressList);
    }

    @Override // okhttp3.EventListener
    public void dnsStart(Call call, String domainName) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.dnsStart(call, domainName);
            }
        }
        super.dnsStart(call, domainName);
    }

    @Override // okhttp3.EventListener
    public void proxySelectEnd(Call call, HttpUrl url, List<Proxy> proxies) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.proxySelectEnd(call, url, proxies);
            }
        }
        super.proxySelectEnd(call, url, proxies);
    }

    @Override // okhttp3.EventListener
    public void proxySelectStart(Call call, HttpUrl url) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.proxySelectStart(call, url);
            }
        }
        super.proxySelectStart(call, url);
    }

    @Override // okhttp3.EventListener
    public void requestBodyEnd(Call call, long byteCount) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.requestBodyEnd(call, byteCount);
            }
        }
        super.requestBodyEnd(call, byteCount);
    }

    @Override // okhttp3.EventListener
    public void requestBodyStart(Call call) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.requestBodyStart(call);
            }
        }
        super.requestBodyStart(call);
    }

    @Override // okhttp3.EventListener
    public void requestFailed(Call call, IOException ioe) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.requestFailed(call, ioe);
            }
        }
        super.requestFailed(call, ioe);
    }

    @Override // okhttp3.EventListener
    public void requestHeadersEnd(Call call, Request request) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.requestHeadersEnd(call, request);
            }
        }
        super.requestHeadersEnd(call, request);
    }

    @Override // okhttp3.EventListener
    public void requestHeadersStart(Call call) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.requestHeadersStart(call);
            }
        }
        super.requestHeadersStart(call);
    }

    @Override // okhttp3.EventListener
    public void responseBodyEnd(Call call, long byteCount) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.responseBodyEnd(call, byteCount);
            }
        }
        super.responseBodyEnd(call, byteCount);
    }

    @Override // okhttp3.EventListener
    public void responseBodyStart(Call call) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.responseBodyStart(call);
            }
        }
        super.responseBodyStart(call);
    }

    @Override // okhttp3.EventListener
    public void responseFailed(Call call, IOException ioe) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.responseFailed(call, ioe);
            }
        }
        super.responseFailed(call, ioe);
    }

    @Override // okhttp3.EventListener
    public void responseHeadersEnd(Call call, Response response) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.responseHeadersEnd(call, response);
            }
        }
        super.responseHeadersEnd(call, response);
    }

    @Override // okhttp3.EventListener
    public void responseHeadersStart(Call call) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.responseHeadersStart(call);
            }
        }
        super.responseHeadersStart(call);
    }

    @Override // okhttp3.EventListener
    public void satisfactionFailure(Call call, Response response) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.satisfactionFailure(call, response);
            }
        }
        super.satisfactionFailure(call, response);
    }

    @Override // okhttp3.EventListener
    public void secureConnectEnd(Call call, Handshake handshake) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.secureConnectEnd(call, handshake);
            }
        }
        super.secureConnectEnd(call, handshake);
    }

    @Override // okhttp3.EventListener
    public void secureConnectStart(Call call) {
        List list = this.eventListenerList;
        if (!(list == null || list.isEmpty())) {
            for (EventListener eventListener : this.eventListenerList) {
                eventListener.secureConnectStart(call);
            }
        }
        super.secureConnectStart(call);
    }
}
