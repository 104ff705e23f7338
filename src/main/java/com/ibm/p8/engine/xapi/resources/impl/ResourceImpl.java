package com.ibm.p8.engine.xapi.resources.impl;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.resources.ResourceType;
import com.ibm.phpj.xapi.Disposable;
import com.ibm.phpj.xapi.DisposableBaseImpl;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Resource Implementation
 * 
 * Holds one object for a ResourceType. Disposing it calls the object's dispose
 * method (named at creation), or dispose() on a Disposable object, and removes
 * the resource from its type.
 */
public final class ResourceImpl extends DisposableBaseImpl implements Resource
{
	private ResourceType resourceType;
	private String name;
	private boolean persistent;
	private Object instance;
	private String disposeMethodName;
	private int instanceId;
	private Thread owningThread;

	/**
	 * ResourceImpl constructor
	 * @param resourceType type the resource belongs to
	 * @param name name of the resource
	 * @param persistent true if the resource outlives the request
	 * @param instance the object the resource holds
	 * @param disposeMethodName name of a public method without arguments of the object,
	 * called when the resource is disposed; may be null
	 * @param instanceId id of the resource
	 */
	public ResourceImpl(ResourceType resourceType, String name, boolean persistent, Object instance, String disposeMethodName, int instanceId)
	{
		this.resourceType = resourceType;
		this.name = name;
		this.persistent = persistent;
		this.instance = instance;
		this.disposeMethodName = disposeMethodName;
		this.instanceId = instanceId;
		this.owningThread = Thread.currentThread();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getInstanceId()
	{
		return instanceId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResourceType getResourceType()
	{
		return resourceType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getImplementation()
	{
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPersistent()
	{
		return persistent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Thread getOwningThread()
	{
		return owningThread;
	}

	/**
	 * Releases the object held and removes the resource from its type. A second
	 * call does nothing. The resource leaves its type even if releasing the object fails.
	 */
	@Override
	public void dispose()
	{
		if (isDisposed())
		{
			return;
		}
		super.dispose();
		try
		{
			if (disposeMethodName != null && instance != null)
			{
				Method method = instance.getClass().getMethod(disposeMethodName);
				method.invoke(instance);
			}
			else if (instance instanceof Disposable && !((Disposable) instance).isDisposed())
			{
				((Disposable) instance).dispose();
			}
		}
		catch (InvocationTargetException exception)
		{
			throw new XAPIException(XAPIExceptionCode.ResourceDestructionFailed, exception.getCause(), name);
		}
		catch (ReflectiveOperationException exception)
		{
			throw new XAPIException(XAPIExceptionCode.ResourceDestructionFailed, exception, name);
		}
		finally
		{
			resourceType.unregisterResource(this);
		}
	}
}
