package com.pelrelio.configuration;

/**
 * Receives connection state changes of the configuration service; callbacks may run on the binder
 * or the background handler thread.
 */
public interface LauncherServiceListener{
	/**
	 * Also sent when a health ping fails while the service is still registered.
	 */
	public void OnBinderDeath();// notifica que el servicio se cayo definitivamente
	public void OnServiceConfigNotReady();// notifica que el servicio no responde y esta no atendido
	public void OnServiceConfigContinue(ConfigurationServiceBase parent);// notifica que el servicio continue y esta no atendido 
	public void OnServiceConfigConnected(ConfigurationServiceBase parent);// notifica que el servicio se reconecto
	public void OnServiceConfigDisconnected(ConfigurationServiceBase parent);//notifica la desconeccion del servicio
	public void OnFilterChange();//notifica que debe cambia el bloqueo
	public void OnCaptureTab();//notifica que debe realizar una captura de tab
}
