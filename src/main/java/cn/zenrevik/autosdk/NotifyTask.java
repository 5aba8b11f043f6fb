/*
 * Runs one queued notification against a TaskHost: under the host's lock it skips delivery if the
 * host is cancelled, otherwise it calls the host callback method that matches the stored
 * NotifyState, passing the host token.
 */
package cn.zenrevik.autosdk;

class NotifyTask
  implements Runnable
{
  final TaskHost host;
  private final int requestId;
  private final NotifyState state;
  
  NotifyTask(TaskHost host, NotifyState state, int requestId)
  {
    this.host = host;
    this.state = state;
    this.requestId = requestId;
  }
  
  @Override
  public void run()
  {
    synchronized (this.host)
    {
      // Deliver the notification only while the host has not been cancelled
      if (!this.host.cancelled) {
        // Only NOTIFY_START also passes requestId; the other states ignore it.
        switch (this.state)
        {
        case NOTIFY_START: 
          this.host.callback.onNotifyStart(this.host, this.requestId, this.host.token);
          break;
        case NOTIFY_FAILED: 
          this.host.callback.onNotifyFailed(this.host, this.host.token);
          break;
        case NOTIFY_FINISH: 
          this.host.callback.onNotifyFinish(this.host, this.host.token);
          break;
        default: 
          break;
        }
      }
    }
  }
}
