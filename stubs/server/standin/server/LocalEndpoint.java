// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the XMPP client endpoint, bound to 127.0.0.1 only (Vysper's own TCPEndpoint binds all
// interfaces). New sessions are marked encrypted so SASL PLAIN is offered without TLS.
package standin.server;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;

import java.io.IOException;
import java.net.InetSocketAddress;

final class LocalEndpoint implements Endpoint {
    private final int port;
    private ServerRuntimeContext context;
    private NioSocketAcceptor acceptor;

    LocalEndpoint(int port) {
        this.port = port;
    }

    @Override
    public void setServerRuntimeContext(ServerRuntimeContext context) {
        this.context = context;
    }

    @Override
    public synchronized void start() throws IOException {
        if (acceptor != null) return;
        NioSocketAcceptor a = new NioSocketAcceptor();
        a.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
        XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
            @Override
            public void sessionCreated(IoSession session) throws Exception {
                super.sessionCreated(session);
                SessionStateHolder holder = (SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER);
                holder.setState(SessionState.ENCRYPTED);
            }
        };
        handler.setServerRuntimeContext(context);
        a.setHandler(handler);
        a.setReuseAddress(true);
        a.bind(new InetSocketAddress("127.0.0.1", port));
        acceptor = a;
    }

    /** Unbinds and drops every open connection; clients see the server go away. */
    @Override
    public synchronized void stop() {
        if (acceptor == null) return;
        acceptor.unbind();
        for (IoSession s : acceptor.getManagedSessions().values()) s.close(true);
        acceptor.dispose(true);
        acceptor = null;
    }
}
