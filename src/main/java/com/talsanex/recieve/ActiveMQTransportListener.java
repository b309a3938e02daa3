/*
 * Tracks whether an ActiveMQ transport is up: an interruption clears the public status flag and a
 * resumption sets it, each printing a console line.
 */
package com.talsanex.recieve;

import java.io.IOException;

import org.apache.activemq.transport.TransportListener;

public class ActiveMQTransportListener implements TransportListener{
	/**
	 * Starts true before any interruption.
	 */
	public  boolean status  =true;
	@Override
	public void onCommand(Object command) {
		
	}
	@Override
	public void onException(IOException error) {
		
	}
	@Override
	public void transportInterupted() {
        System.out.println("Connection error..");
        status=false;
    }
	@Override
    public void transportResumed() {
        System.out.println("Connection resume..");
        status=true;
    }

}
