/*
 * Requires a list of service-order items to be non-empty and to hold at least one item with a
 * service set. The value is cast straight to a List with no type test, so the constraint belongs
 * on a list of ItemOrdemServico.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemOrdemServicoObrigatorio;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;

import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemOrdemServicoObrigatorioValidator implements ConstraintValidator<ItemOrdemServicoObrigatorio, Object> {

    public static final String message = "É obrigatório informar um serviço na ordem";

    @Override
    public void initialize(ItemOrdemServicoObrigatorio constraintAnnotation) {

    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        @SuppressWarnings("unchecked")
        List<ItemOrdemServico> itensOrdem = (List) value;
        // An empty list fails before any item is looked at.
        if (itensOrdem.isEmpty()) {
            return false;
        } else {
            boolean containsServico = false;
            // The loop does not stop at the first match. One item with a service anywhere, such as
            // the second of three, is enough to pass.
            for (ItemOrdemServico itemOrdemServico : itensOrdem) {
                if (itemOrdemServico.getServico() != null) {
                    containsServico = true;
                }
            }
            if (!containsServico) {
                return false;
            }
        }
        return true;
    }
}
