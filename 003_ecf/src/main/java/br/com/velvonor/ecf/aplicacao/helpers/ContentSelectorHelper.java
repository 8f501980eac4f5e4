/*
 * Attaches value-selection behaviour to an SWT Text field. Each public adapter fixes one
 * SelectorType and forwards to adapt. adapt registers a KeyReleasedListener on the field and
 * returns a ContentSelectorBinding that holds the field, the setter and both listeners. What
 * happens for each type on a key release is decided inside KeyReleasedListener.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.helpers.internal.ContentSelectionListener;
import br.com.velvonor.ecf.aplicacao.helpers.internal.ContentSelectorBinding;
import br.com.velvonor.ecf.aplicacao.helpers.internal.KeyReleasedListener;
import br.com.velvonor.ecf.aplicacao.helpers.internal.ValueSetter;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

public final class ContentSelectorHelper {

  public static interface HasDinamicValues<T> {
    List<T> getValues();
  }

  /**
   * Each constant is chosen by one adaptFor method and passed on to the key listener.
   */
  public enum SelectorType {
    FUNCIONARIO, CLIENTE_FORNECEDOR, CLIENTE_FORNECEDOR_N_CADASTRADO, BIGDECIMAL, PRODUTO;
  }

  public static ContentSelectorBinding<Funcionario> adaptForFuncionario(Text control, ValueSetter<Funcionario> setter, ContentSelectionListener<Funcionario> listener, Integer event) {
    return adapt(control, setter, SelectorType.FUNCIONARIO, null, listener, event);
  }

  public static ContentSelectorBinding<ClienteFornecedor> adaptForClienteFornecedor(Text control, ValueSetter<ClienteFornecedor> setter, ContentSelectionListener<ClienteFornecedor> listener, Integer event) {
    return adapt(control, setter, SelectorType.CLIENTE_FORNECEDOR, null, listener, event);
  }

  public static ContentSelectorBinding<ClienteFornecedor> adaptForNewClienteFornecedor(Text control, ValueSetter<ClienteFornecedor> setter, ContentSelectionListener<ClienteFornecedor> listener, Integer event) {
    return adapt(control, setter, SelectorType.CLIENTE_FORNECEDOR_N_CADASTRADO, null, listener, event);
  }

  public static ContentSelectorBinding<Produto> adaptForProduto(Text control, ValueSetter<Produto> setter, ContentSelectionListener<Produto> listener, Integer event) {
    return adapt(control, setter, SelectorType.PRODUTO, null, listener, event);
  }

  public static ContentSelectorBinding<BigDecimal> adaptForBigDecimal(Text control, ValueSetter<BigDecimal> setter, ContentSelectionListener<BigDecimal> listener, Integer event) {
    return adapt(control, setter, SelectorType.BIGDECIMAL, null, listener, event);
  }

  /**
   * The Integer event from the adapters arrives here as Object and goes only to the key listener.
   */
  private static <T> ContentSelectorBinding<T> adapt(Text control, ValueSetter<T> setter, SelectorType type, Object param, ContentSelectionListener<T> listener, Object event) {
    KeyReleasedListener<T> keyListener = new KeyReleasedListener<>(control, setter, type, listener, event);
    // The key listener is added to the control directly, while the focus adapter below is only
    // handed to the binding.
    control.addKeyListener(keyListener);
    ContentSelectorBinding<T> binding = new ContentSelectorBinding<>(control, setter);
    FocusAdapter focusAdapter = new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        // Refreshes the binding whenever the field loses focus, once this adapter is registered as
        // a focus listener.
        binding.update();
      }
    };
    // Focus is forced onto the field before the listeners are given to the binding.
    control.forceFocus();
    binding.setFocusListener(focusAdapter);
    binding.setKeyListener(keyListener);
    return binding;
  }
}
