/*
 * Runs one request/response exchange on its own thread: run opens a DocumentExchange to the
 * request's URL, sends the request tree's document and keeps the parsed reply or the thrown
 * exception in volatile fields that another thread polls through isFinished, getResult and
 * getError.
 */
package securepay.jxa.transport;

import org.w3c.dom.Document;

import securepay.jxa.message.FetchRequest;

public class FetchThread extends Thread {
  private FetchRequest  request  = null;
  private volatile Document      result   = null;
  volatile boolean               finished = false;
  volatile DocumentExchange      exchange = null;
  volatile boolean               started  = false;
  private volatile Exception     error    = null;
  
  public FetchThread(FetchRequest request) {
    this.request  = null;
    this.result   = null;
    this.finished = false;
    this.exchange = null;
    this.started  = false;
    this.request  = request;
    }
  
  public boolean isFinished() {
    return finished;
    }
  
  public Exception getError() {
    return this.error;
    }
  
  public void run() {
    try {
      started = true;
      exchange = new DocumentExchange();
      exchange.open(this.request.getUrl());
      exchange.send(this.request.getTree().getDocument());
      this.result = exchange.receive();
      }
    catch(Exception e) {
      this.error  = e;
      this.result = null;
      }
    finally {
      if(exchange != null) exchange.close();
      }
    // Set only after the exchange is closed; a null result with no error means receive swallowed a
    // failure itself.
    finished = true;
    }
  
  public Document getResult() {
    return result;
    }
  
  public boolean isStarted() {
    return started;
    }
  
  public void startAsync() {
    super.start();
    }
  
  /**
   * Closes the reply stream from the calling thread, and does nothing if run has not yet created
   * the exchange.
   */
  public void cancel() {
    if(exchange != null) exchange.close();
    }
  }
