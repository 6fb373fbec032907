package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

// Ung cu tra ve luong du lieu tra ve
public final class NetSocket {
	
	public SocketConnection socket;
	
	/**
	 * On an IOException socket stays null and the error is only printed.
	 */
	public NetSocket(String host, int port) {
		try {
			StringBuffer sb = new StringBuffer("socket://");
			sb.append(host).append(":").append(port);
			
			socket = (SocketConnection) Connector.open(sb.toString());			
			
		} catch( final IOException e ) {			
			e.printStackTrace();
			
		}		
	}	
	
	
	// dong ket noi
	public final void close() {
		try {
			socket.close();
			
		} catch( final IOException e ) {			
			e.printStackTrace();
			
		}				
	}
	
	// get stream viet
	public final DataOutputStream openOutput() {
		try {
			return socket.openDataOutputStream();
			
		} catch( final IOException e ) {			
			e.printStackTrace();
		}
		return null;
	}
	
	// get stream nhan tu server
	public final DataInputStream openInput() {
		try {			
			return socket.openDataInputStream();		
			
		} catch( final IOException e ) {			
			e.printStackTrace();
		}
		return null;
	}	
}
