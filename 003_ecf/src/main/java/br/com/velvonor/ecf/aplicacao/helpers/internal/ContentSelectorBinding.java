package br.com.velvonor.ecf.aplicacao.helpers.internal;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;

/**
 * Binding do ContentSelector. Permite o uso de ContentSelector como partes de um bindingset. A ideia é que
 * {@link #update()} deixa o controle com o valor correto. 
 *
 * @param <T> Model com o qual o seletor de conteudo irá operar
 */
public class ContentSelectorBinding<T> {

	/**
	 * Controle do binding
	 */
	private Text control;
	
	/**
	 * Holds the cached value that update() writes into the control.
	 */
	private ValueSetter<T> setter;
	
	/**
	 * Listener associado ao controle. 
	 */
	private FocusListener focusListener; 
	
	/**
	 * Listener associado ao controle. 
	 */
	private KeyReleasedListener<T> keyListener; 
	
	/**
	 * Indicador de que a ação refere-se ao focus listener
	 */
	public static final int FOCUS_LISTENER_TYPE = 1; 
	
	/**
	 * Indicador de que a ação refere-se ao key listener
	 */
	public static final int KEY_LISTENER_TYPE = 2; 

	/**
	 * Without listeners, enable and disable pass null to the control, and addSelectedListener
	 * fails.
	 */
	public ContentSelectorBinding(Text control, ValueSetter<T> setter) {
		this(control,setter,null,null);
	}
	
	public ContentSelectorBinding(Text control, ValueSetter<T> setter,
			FocusListener focusListener, KeyReleasedListener<T> keyListener) {
		super();
		this.control = control;
		this.setter = setter;
		this.focusListener = focusListener;
		this.keyListener = keyListener;
	}
	
	/**
	 * Seta o texto do controle com o objeto atual do selector, ou seta vazio se o objeto for null
	 */
	public void update() {
		control.setText(setter.getCachedObjectString());
	}
	
	/**
	 * Reabilita listeners
	 */
	public void enable() {
		// Calling enable twice registers the same listeners twice on the control.
		control.addFocusListener(focusListener); 
		control.addKeyListener(keyListener); 
	}
	
	/**
	 * Desabilita listeners
	 *  
	 * @param listenerType tipo utilizado para desabilitar o listener. {@link #FOCUS_LISTENER_TYPE} ou {@link #KEY_LISTENER_TYPE}
	 */
	public void disable(int listenerType) {
		if (FOCUS_LISTENER_TYPE == listenerType)
			control.removeFocusListener(focusListener); 
		if (KEY_LISTENER_TYPE == listenerType)
			control.removeKeyListener(keyListener); 
	}	
	
	/**
	 * Desabilita todos os listeners do controle
	 */
	public void disable() {
		disable(FOCUS_LISTENER_TYPE);
		disable(KEY_LISTENER_TYPE);
	}
	
	public Text getControl() {
		return control;
	}

	public ValueSetter<T> getSetter() {
		return setter;
	}
	
	/**
	 * Seta o valor contido no binding
	 * 
	 * @param value Valor a ser inserido no binding
	 */
	public ContentSelectorBinding<T> setBindValue(T value) {
		// Only caches the value and pushes it to the model. The control text changes only after
		// update().
		setter.cacheAndSetValue(value);
		return this;
	}
	
	/**
	 * Limpa o valor armazenado no binding
	 */
	public void clearValue() {
		clearValue(true);
	}
	
	/**
	 * Limpa o valor armazenado no binding
	 * @param update Atualiza a UI?
	 */
	public void clearValue(boolean update) {
		// Clearing also goes through the setter, so the model receives null.
		setBindValue(null);
		if (update)
			update();
	}
	
	/**
	 * Adiciona um listener para quando o objeto seja selecionado
	 */
	public void addSelectedListener(ContentSelectionListener<T> listener) {
		// Needs a non-null key listener, otherwise this throws NullPointerException.
		keyListener.addListener(listener);
	}

	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
	}

	public void setKeyListener(KeyReleasedListener<T> keyListener) {
		this.keyListener = keyListener;
	}

}
