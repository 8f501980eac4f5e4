package br.com.velvonor.ecf.aplicacao.helpers.internal;

import br.com.velvonor.ecf.aplicacao.helpers.ContentSelectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Opens the selector dialog when the configured key is released with no modifiers, and clears the
 * value when the text is emptied.
 */
public class KeyReleasedListener<T> implements KeyListener {

	/**
	 * Controle associado ao listener
	 */
	private Text control;

	
	/**
	 * Objeto que seta o model
	 */
	private ValueSetter<T> setter; 

	/**
	 * Tipo de dialog a ser aberto
	 */
	private ContentSelectorHelper.SelectorType type;

	/**
	 * Caractere {@link Character} ou inteiro {@link Integer} que abrirá o dialog. Note que este caractere não é a 
	 * indicação de que a seleção está definida, ele apenas indica o ponto de início mecânico (e intencional do usuário) 
	 * para a abertura de um dialog. Isto é, é uma mera questão de conforto de uso
	 */
	private Object event;
	
	/**
	 * Listeners de seleção
	 */
	private List<ContentSelectionListener<T>> listeners; 

	/**
	 * Log
	 */
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Construtor do filtro de tecla ({@link Character} ou {@link Integer}) com listener opcional
	 */
	public KeyReleasedListener(Text control, ValueSetter<T> setter, ContentSelectorHelper.SelectorType type, ContentSelectionListener<T> listener, Object event) {
		listeners = Lists.newArrayList();
		this.control = control;
		this.setter = setter; 
		this.type = type;
		this.event = event;
		if (listener != null)
			listeners.add(listener);
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		T obj = null; 
		/*
		 * Primeiro considera a questão de seleção com o atalho de teclado
		 */
		// A Character event matches the typed character, and any other event is cast to
		// Integer and matched against keyCode. Any other event type throws ClassCastException.
		if (event instanceof Character && e.character == ((Character) event) && e.stateMask == 0) {
			obj = DialogHelper.openDialog(type);
			setObject(obj);
		}
		else if (!(event instanceof Character) && e.keyCode == ((Integer) event) && e.stateMask == 0) {
			obj = DialogHelper.openDialog(type);
			setObject(obj);
		}
		/*
		 * Retira o valor do setter caso o texto tenha sido apagado.
		 */
		else if (StringUtils.isEmpty(control.getText())) {
			logger.debug(String.format("Setando [null] no campo de texto [%s].",control));
			setter.cacheAndSetValue(null);
		}
	}

	private void setObject(T obj) {
		// A cancelled dialog (null) keeps the previous value, but listeners are still told of the
		// null selection.
		if (obj != null) {
			logger.debug(String.format("Setando [%s] no campo de texto [%s].",setter.toString(obj),control));
			setter.cacheAndSetValue(obj);
		}
		for (ContentSelectionListener<T> listener : listeners) {
			if (listener != null)
				listener.selectionAccepted(obj);
		}
	}

	/**
	 * Adiciona listener
	 */
	public void addListener(ContentSelectionListener<T> listener) {
		// Null listeners are accepted here and skipped when notifying.
		listeners.add(listener);
	}
}
