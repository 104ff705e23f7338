package com.ibm.p8.engine.core.object;

/**
 * A {@linkplain PHPClassEventHandler} that adds no behaviour of its own to
 * the base implementation.
 */
public class BehaviourlessPHPClassEventHandler extends
		PHPClassEventHandlerBaseImpl {
	/**
	 * Created eagerly, and the constructor is private, so every caller of getInstance gets this
	 * one shared object.
	 */
	private static PHPClassEventHandler instance = new BehaviourlessPHPClassEventHandler();

	private BehaviourlessPHPClassEventHandler() {
	}

	public static PHPClassEventHandler getInstance() {
		return instance;
	}

} // class BehaviourlessPHPClassEventHandler
