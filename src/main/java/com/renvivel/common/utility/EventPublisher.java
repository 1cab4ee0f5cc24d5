package com.renvivel.common.utility;

import com.renvivel.common.concurrent.CallingThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * This class provides event publishing/subscribing.
 */
public class EventPublisher
{
    /**
     * Keyed by class identity, not equals. Each class maps to an identity-based set, so
     * equal-but-distinct subscribers are all kept.
     */
    private final Map<Class<? extends Subscriber>, Set<? extends Subscriber>> subscribersByClass =
            new IdentityHashMap<Class<? extends Subscriber>, Set<? extends Subscriber>>();

    public <T extends Subscriber> void subscribe(Class<T> subscriberClass,
            T subscriber)
    {
        synchronized (subscribersByClass)
        {
            Set<T> subscribers = getSubscribers(subscriberClass);
            if (subscribers == null)
            {
                subscribers = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
                subscribersByClass.put(subscriberClass, subscribers);
            }
            subscribers.add(subscriber);
        }
    }

    /**
     * Removes every subscriber registered under this class, not a single instance.
     */
    public <T extends Subscriber> void unsubscribe(Class<T> subscriberClass)
    {
        synchronized (subscribersByClass)
        {
            subscribersByClass.remove(subscriberClass);
        }
    }

    public void clear()
    {
        synchronized (subscribersByClass)
        {
            subscribersByClass.clear();
        }
    }

    /**
     * Publish an event.
     *
     * <p>Subscribers subscribed for the specified {@code subscriberClass} will receive
     * the published event on {@link CallingThread#MAIN}.
     *
     * <p>If no subscribers subscribed, this method does nothing and returns immediately.
     *
     * @param subscriberClass subscriber type to indicate the subscriber readers of this event.
     * @param publisher       tells subscribers what publisher will do.
     */
    public <T extends Subscriber> void publish(Class<T> subscriberClass,
            Publisher<T> publisher)
    {
        publish(subscriberClass, publisher, CallingThread.MAIN);
    }

    /**
     * Publish an event.
     *
     * <p>Subscribers subscribed for the specified {@code subscriberClass} will receive
     * the published event on the given {@code executor}.
     *
     * <p>If no subscribers subscribed, this method does nothing and returns immediately.
     *
     * @param subscriberClass subscriber type to indicate the subscriber readers of this event.
     * @param publisher       tells subscribers what publisher will do.
     * @param executor        executor will execute published events.
     */
    public <T extends Subscriber> void publish(final Class<T> subscriberClass,
            final Publisher<T> publisher,
            Executor executor)
    {
        // Copies the subscribers under the lock, so delivery runs without holding it. Subscribe or
        // unsubscribe calls made during delivery do not affect this event.
        final Iterable<T> subscribers = snapshotSubscribers(subscriberClass);
        if (subscribers != null)
        {
            executor.execute(new Runnable()
            {
                @SuppressWarnings("unchecked")
                @Override
                public void run()
                {
                    // All subscribers are called in one task in set iteration order. An exception
                    // from one subscriber skips the rest.
                    for (T sub : subscribers)
                    {
                        publisher.publish(sub);
                    }
                }
            });
        }
    }

    private <T extends Subscriber> Iterable<T> snapshotSubscribers(
            Class<T> subscriberClass)
    {
        Iterable<T> subscribers;
        synchronized (subscribersByClass)
        {
            Set<T> current = getSubscribers(subscriberClass);
            subscribers = current != null ? new ArrayList<T>(current) : null;
        }
        return subscribers;
    }

    private <T extends Subscriber> Set<T> getSubscribers(Class<T> subscriberClass)
    {
        @SuppressWarnings("unchecked")
        Set<T> subscribers = (Set<T>) subscribersByClass.get(subscriberClass);
        return subscribers;
    }

    /**
     * Event subscriber.
     */
    public interface Subscriber
    {
    }

    /**
     * Event publisher.
     */
    public interface Publisher<T extends Subscriber>
    {
        void publish(T subscriber);
    }
}
