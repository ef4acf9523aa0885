package com.fenvovel.navservice.main;

/**
 * The ShutdownTask for the NavService.
 */
final class ShutdownTask implements Runnable {

	private NavService service;
	
	/**
	 * Constructs the ShutdownTask for the input service.
	 * 
	 * @param service for shutdown task.
	 */
	ShutdownTask(NavService service) {
		this(service, (byte)0);
	}
	
	/**
	 * Constructs the ShutdownTask with the input argument service, and byte
	 * as unused arguments.
	 * 
	 * @param service for shutdown task.
	 * @param unused argument for constructor.
	 */
	private ShutdownTask(NavService service, byte unused) {
		this.service = service;
		
	}
	
	/**
	 * Stops the controller and releases the service's state if the
	 * service is not running.
	 */
	@Override
	public final void run() {
		if(service.logger != null)
			service.logger.log("Exiting NavService....");
		
		synchronized(service.lock) {
			if(!NavService.running) {
				service.controller.terminate();
				
				try {
					service.unregisterReceiver(service.receiver);
				} catch (Exception e) {
				}
				
				// Wait before releasing the service's state
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}				
				if( !NavService.running ) {
					service.storage = null;
					service.controller = null;
					service.device = null;
					service.appData = null;
					service.intentFilter = null;
					service.stopSelf();
					
					if( service.logger!= null )
						service.logger.rotate();
					service.logger = null;
				}
			}
		}
	}
}
