/*
 * Runs work after a delay on a single background thread. postWork stores each item in an ordered
 * list keyed by its due time in milliseconds and wakes the thread. execute() waits on that list
 * until the head item is due, removes it, wraps it in a TimedWorkServiceRequest and hands it to
 * the "LocalWork" service. Inserts and removals on the list happen while holding the list's
 * monitor. getInstance() creates and starts the thread on first use.
 */
package com.soltedex.connect.server.lib;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.Service;

public class Timed extends CRMThread
{
    public static long getMinimumDelay() { return 10; }

    public static Timed instance = null;
    
    private OrderedList timedList = new OrderedList();

    /**
     * Holds exactly one of workItem or request; execute() asserts this before dispatching the
     * item.
     */
    private class TimedWork extends CRMObject
    {
        long delay;
        WorkItem workItem = null;
        LocalWorkServiceRequest request = null;
        boolean repeat;
        
        public TimedWork(long newDelay, 
            WorkItem newWorkItem, 
            boolean doRepeat)
        {
            delay = newDelay;
            workItem = newWorkItem;
            repeat = doRepeat;
        }

        public TimedWork(long newDelay, 
            LocalWorkServiceRequest request, 
            boolean doRepeat)
        {
            delay = newDelay;
            this.request = request;
            repeat = doRepeat;
        }

        public String toString()
        {
            return "TimedWork: Delay=" + delay + " WorkItem=" + workItem + 
                " Repeat=" + repeat;
        }
    };

    public static synchronized Timed getInstance()
    {
        if (instance == null)
        {
            // The method is synchronized, so concurrent first calls create and start only one
            // thread.
            instance = new Timed();
            instance.start();
        }

        return instance;
    }

    public void postWork(long delay, WorkItem newWork, boolean repeat)
    {
        Debug.kcassert(delay >= Timed.getMinimumDelay()); // no work delay below the minimum

        postWork(new TimedWork(delay, newWork, repeat));
    }

    private void postWork(TimedWork tw)
    {
        synchronized(timedList)
        {
            // The key is the absolute due time; a delay of 500 posted at time T is due at T+500.
            // notifyAll wakes execute() so it can re-check whether the head has changed.
            timedList.insert(System.currentTimeMillis() + tw.delay, tw);
            timedList.notifyAll();
        }
    }

    public void postWork(long delay, LocalWorkServiceRequest request, boolean repeat)
    {
        postWork(new TimedWork(delay, request, repeat));
    }

    public void execute()
    {
        Debug.kcassert(this == instance);

        long longTime = 86400000;

        while (true)
        {
            long curTime;
            long execTime = 0;
            TimedWork tw = null;

            synchronized (timedList)
            {
                while (true)
                {
                    tw = (TimedWork) timedList.getListHeadObject();

                    // With an empty list, the thread waits until postWork notifies, then re-reads
                    // the head.
                    if (tw == null)
                    {
                        try
                        {
                            timedList.wait();
                        } catch (InterruptedException ie) { }
                        continue;
                    }

                    curTime = System.currentTimeMillis();
                    execTime = timedList.getListHeadKey();
                    Debug.kcassert(execTime != 0);

                    if (execTime <= curTime)
                    {
                        Debug.kcassert((tw.workItem == null) ^ (tw.request == null));
                        // Due items are removed while the lock is still held, so the next pass
                        // cannot pick them up again.
                        timedList.removeListHead();
                        break;
                    }

                    try
                    {
                        // Sleeps only until the head is due, for example 300 ms when the head is
                        // due at T+300 and the time is T. Posting earlier work wakes the thread
                        // sooner, and the head is then re-read.
                        timedList.wait(execTime - curTime);
                    } catch (InterruptedException ie)
                    {
                    }
                }
            }

            LocalWorkServiceRequest request;
            // Dispatch happens outside the lock, so postWork is not blocked while the service is
            // called.
            if (tw.request != null)
            {
                request = new TimedWorkServiceRequest(tw.delay, tw.request, tw.repeat);
            }
            else
            {
                request = new TimedWorkServiceRequest(tw.delay, tw.workItem, tw.repeat);
            }

            Service localWork = CRMServices.lookupService("LocalWork");
            // If no LocalWork service is registered, the item is dropped.
            if (localWork != null)
            {
                localWork.request(request);
            }
        }
    }
}
