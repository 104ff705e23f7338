/*
 * Keeps the stack of sub-iterators behind one RecursiveIteratorIterator instance and walks a tree
 * of RecursiveIterator objects depth-first. rewindEx trims the stack back to the root, rewinds it
 * and calls moveForwardEx. moveForwardEx runs a state machine for each level until it stops on the
 * next element to report, and validEx then checks the stack from the deepest level upward. Method
 * calls on script objects go through call or voidcall, which look the method up by name on the
 * target's class and cache it. Hooks such as callHasChildren, callGetChildren, beginchildren and
 * nextelement are called on the owning instance, so the proxy class decides what they do.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.UserException;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.util.ArrayList;
import java.util.HashMap;

public class RecursiveIteratorIteratorObject {

	/**
	 * Index 0 holds the root iterator and each descent appends the child iterator, so the entry at
	 * index level is the one being read.
	 */
	private ArrayList<SubIterator> iterators = new ArrayList<SubIterator>();

	// mode of iteration
	private final int RIT_LEAVES_ONLY 	= 0;
	private final int RIT_SELF_FIRST 	= 1;
	private final int RIT_CHILD_FIRST 	= 2;
    
	// state of iteration
	private final int RS_NEXT 	= 0;
	private final int RS_TEST 	= 1;
	private final int RS_SELF 	= 2;
	private final int RS_CHILD 	= 3;
	/**
	 * Only rewindEx sets this, and only on the root; it enters the state machine at the valid
	 * check without calling next first.
	 */
	private final int RS_START 	= 4;

	//the catch flag
	private final int RIT_CATCH_GET_CHILD = 16;

	//current level
	private int level;

	//mode of iteration
	private int mode = RIT_LEAVES_ONLY;
	//flags
	private int flags = 0;
	//max_depth
	private int maxDepth = -1;
	//is in an iteration
	private boolean inIteration = false;

	private RuntimeServices runtimeServices;
	/**
	 * The owning script object; hooks such as endIteration and callHasChildren are called on it
	 * rather than on a sub-iterator.
	 */
	private XAPIObject instantiatedObject;
	
	private XAPIClass recursiveIteratorClass;

	
	public RecursiveIteratorIteratorObject(RuntimeServices original_runtimeServices, XAPIObject instance){
		runtimeServices = original_runtimeServices;
		instantiatedObject = instance;
		recursiveIteratorClass = runtimeServices.getObjectClassService().getXAPIClass("RecursiveIterator");
	}

	/**
	 * Invalid iterators are skipped by lowering a local copy of level; the field and the list stay
	 * as they are.
	 * endIteration fires only once, when every level is invalid, and only if rewindEx started an
	 * iteration.
	 */
	public boolean validEx(){
		//get the iterator at this level and call valid
		int level = this.level;
			
		while(level>=0){
			XAPIObject subIterator = iterators.get(level).iterator;
			boolean isValid = ((Boolean)call("valid",subIterator,null)).booleanValue();
			
			if(isValid){
				return true;
			}else{
				level--;
			}
		}

		if (inIteration){
			voidcall("endIteration", instantiatedObject, null);
		}
		inIteration = false;
		return false;
	}

	/**
	 * Loops on the state of the entry at the current level, moving level down or up, until a case
	 * returns. Each case either settles on an element to report or finds that the root is
	 * exhausted.
	 */
	public void moveForwardEx(){
		while(true){
			XAPIObject iterator = iterators.get(level).iterator;

			switch(iterators.get(level).state){
			case RS_NEXT:{
				// When CATCH_GET_CHILD is set in flags, a UserException from next is swallowed and
				// the valid check still runs; any other Error is rethrown. The hook calls below
				// are guarded the same way.
				try {
					voidcall("next",iterator,null);
				} catch (Error e) {
					if(e instanceof UserException){
						if((flags & RIT_CATCH_GET_CHILD) == 0){
							throw e;
						}
					}else{
						throw e;
					}
				}
			} //intentional fall through
			case RS_START:
				if((Boolean)call("valid",iterator,null)){
					iterators.get(level).state = RS_TEST;
				}else{
					// An exhausted child level fires endchildren and is popped. The break leaves
					// only the switch, so the loop resumes on the parent entry's saved state; an
					// exhausted root returns at level 0 and leaves validEx to report the end.
					if(level > 0){
						try {
							voidcall("endchildren",instantiatedObject,null);
						} catch (Error e) {
							if(e instanceof UserException){
								if((flags & RIT_CATCH_GET_CHILD) == 0){
									throw e;
								}
							}else{
								throw e;
							}
						}
						iterators.remove(level);
						level--;
						break;
					}
					return;
				}
			case RS_TEST:

				// Stays null if a UserException is swallowed, which counts as no children, so the
				// element is reported.
				Boolean hasChildren = null;
				try {
					hasChildren = ((Boolean)call("callHasChildren",instantiatedObject,null));
				} catch (Error e) {
					if(e instanceof UserException){
						if((flags & RIT_CATCH_GET_CHILD) == 0){
							// Moves to RS_NEXT before rethrowing, so a later call advances past
							// this element instead of testing it again.
							iterators.get(level).state = RS_NEXT;
							throw e;
						}
					}else{
						throw e;
					}
				}

				if(hasChildren != null && hasChildren){
					// maxDepth -1 means no limit. Example with maxDepth 1: a node at level 0
					// descends, but a node at level 1 does not; LEAVES_ONLY skips it, and the
					// other modes report it as an element.
					if(maxDepth==-1 || maxDepth > level){
						switch(mode){
						case RIT_LEAVES_ONLY:
						case RIT_CHILD_FIRST:
							iterators.get(level).state = RS_CHILD;
							continue;
						case RIT_SELF_FIRST:
							iterators.get(level).state = RS_SELF;
							continue;
						}
					}else if(mode == RIT_LEAVES_ONLY){
						iterators.get(level).state = RS_NEXT;
						continue;
					}
				}

				// Reaching here reports the element, and RS_NEXT makes the next call advance this
				// level.
				try {
					voidcall("nextelement", instantiatedObject, null);
					iterators.get(level).state = RS_NEXT;
				} catch (Error e) {
					if(e instanceof UserException){
						if((flags & RIT_CATCH_GET_CHILD) == 0){
							throw e;
						}
					}else{
						throw e;
					}
				}
				return;
			// Self-first returns the parent now and descends on the next call; child-first reaches
			// here after its children and then moves on.
			case RS_SELF:
				if(mode == RIT_SELF_FIRST || mode == RIT_CHILD_FIRST){
					voidcall("nextelement",instantiatedObject,null);
				}
				if(mode == RIT_SELF_FIRST){
					iterators.get(level).state = RS_CHILD;
				}else{
					iterators.get(level).state = RS_NEXT;
				}
				return;
			case RS_CHILD:
				XAPIObject child = null;
				try {
					Object temporaryChild = call("callGetChildren",instantiatedObject,null);
					if(temporaryChild instanceof XAPIObject){
						child = (XAPIObject) temporaryChild;
					}
				} catch (Error e) {
					if(e instanceof UserException){
						if((flags & RIT_CATCH_GET_CHILD) == 0){
							throw e;
						}
						// With the catch flag set, a failed getChildren skips the whole subtree
						// and moves on to the next sibling.
						child = null;
						iterators.get(level).state = RS_NEXT;
						continue;
					}else{
						throw e;
					}
				}


				if(child==null || !child.isInstanceOf(recursiveIteratorClass)){
					child = null;
					iterator_exception(new Object[]{"Objects returned by RecursiveIterator::getChildren() must implement RecursiveIterator",0}, runtimeServices.getInvocationService(),runtimeServices,"UnexpectedValueException");
					return;
				}else{
					// Saves the parent's next state before pushing: child-first comes back to
					// RS_SELF to report the parent after its children, and the other modes go on
					// to the next sibling.
					if(mode == RIT_CHILD_FIRST){
						iterators.get(level).state = RS_SELF;
					}else{
						iterators.get(level).state = RS_NEXT;
					}
		
					// level is raised before addIterator so that it indexes the new last entry;
					// the child is rewound before beginchildren fires.
					level++;
					addIterator(child);
					
					voidcall("rewind",iterators.get(iterators.size() - 1).iterator,null);
					
					try {
						voidcall("beginchildren",instantiatedObject,null);
					} catch (Error e) {
						if(e instanceof UserException){
							if((flags & RIT_CATCH_GET_CHILD) == 0){
								throw e;
							}
						}else{
							throw e;
						}
					}
				}
			default:
			}
		}
	}

	/**
	 * Fires endChildren once per popped level. beginIteration fires only if no iteration is
	 * already running, and moveForwardEx then places the iterator on the first element.
	 */
	public void rewindEx(){
		//remove all except the zero level
		while(level > 0){
			iterators.remove(level--);
			voidcall("endChildren",instantiatedObject,null);
		}

		level = 0;
		iterators.get(0).state = RS_START;

		XAPIObject subIterator= iterators.get(0).iterator;
		voidcall("rewind",subIterator,null);
		if (!inIteration){
			voidcall("beginIteration", instantiatedObject, null);
		}
		inIteration = true;
		moveForwardEx();
	}

	public SubIterator getIterator(int level){
		return iterators.get(level);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public ArrayList<SubIterator> getIterators() {
		return iterators;
	}

	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public void addIterator(XAPIObject iterator) {
		SubIterator subIterator = new SubIterator(iterator);
		iterators.add(subIterator);
	}
	
	/**
	 * Two-level cache from class name to method name to resolved method. The current* fields
	 * remember the last lookup, so a repeated class and name skips both maps. Keys are the exact
	 * strings passed in, so endChildren and endchildren are cached separately.
	 */
	protected HashMap<String, HashMap<String, XAPIMethod>> methodcache = new HashMap<String, HashMap<String,XAPIMethod>>();
	protected HashMap<String, XAPIMethod> currentmethodcache = null;
	protected XAPIMethod currentmethod = null;
	protected String currentmethodname = null;
	protected String currentclassname = null;
	
	/**
	 * Returns true only when the class differs from the last one. It then switches to that class's
	 * map, creating it if absent, and loads the method entry, so the caller skips
	 * updateCurrentMethod.
	 */
	private boolean updateCurrentMethodCache(String newclass, String newmethod){
		if(currentclassname == null || !currentclassname.equals(newclass)){
			currentmethodcache = methodcache.get(newclass);
			if(currentmethodcache == null){
				currentmethodcache = new HashMap<String,XAPIMethod>();
				methodcache.put(newclass, currentmethodcache);
			}
			currentclassname = newclass;
			currentmethod = currentmethodcache.get(newmethod);
			currentmethodname = newmethod;
			return true;
		}
		
		return false;
	}
	
	private void updateCurrentMethod(String newmethod){
		if(currentmethodname == null || !currentmethodname.equals(newmethod)){
			currentmethod = currentmethodcache.get(newmethod);
			currentmethodname = newmethod;
		}
	}
	
	/**
	 * On a miss, the first method of that name on the object's class is cached. If none is found,
	 * the result stays null.
	 */
	private XAPIMethod getCurrentMethod(String method, XAPIObject object){
		if(!updateCurrentMethodCache(object.getXAPIClass().getName(),method)){
			updateCurrentMethod(method);
		}
		if(currentmethod == null){
			XAPIClass iteratorClass =  object.getXAPIClass();
			XAPIMethod [] methods = iteratorClass.getMethodsByName(method);
			if(methods != null && methods[0] != null){
				currentmethodcache.put(method, methods[0]);
				currentmethod = methods[0];
			}
		}
		
		return currentmethod;
	}
	
	protected Object call(String method, XAPIObject object, Object[] args){
		XAPIMethod currentmethod = getCurrentMethod(method,object);
		
			ObjectClassService objectClassService = runtimeServices.getObjectClassService();
			
			if(args == null){				
				return objectClassService.invokeMethod(currentmethod, object);
			}else{
				return objectClassService.invokeMethod(currentmethod, object, args);
			}
	}
	
	protected void voidcall(String method, XAPIObject object, Object[] args){
		XAPIMethod currentmethod = getCurrentMethod(method,object);
		
			ObjectClassService objectClassService = runtimeServices.getObjectClassService();
			
			if(args == null){				
				objectClassService.invokeVoidMethod(currentmethod, object);
			}else{
				objectClassService.invokeVoidMethod(currentmethod, object, args);
			}

	}
	
	/**
	 * Builds an exception of the named class from the given arguments, here a message and code 0,
	 * and throws it through the runtime.
	 */
	public void iterator_exception(Object[] errorMessage, InvocationService invocationServices,RuntimeServices runtimeServices,String exceptionType) {
		XAPIClass runtimeClass = runtimeServices.getObjectClassService().getXAPIClass(exceptionType);  
		XAPIObject exceptionInstance = runtimeServices.getObjectClassService().createException(runtimeClass, errorMessage);  
		runtimeServices.getObjectClassService().throwException(exceptionInstance); 	
	}

}
