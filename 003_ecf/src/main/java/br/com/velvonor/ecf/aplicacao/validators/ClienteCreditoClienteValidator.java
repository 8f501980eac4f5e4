/*
 * Rejects a CreditoCliente that has no client/supplier linked. Null and objects of any other type
 * are accepted, so only credit records can fail.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ClienteCreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ClienteCreditoClienteValidator implements ConstraintValidator<ClienteCreditoCliente, Object> {

    public static final String message = "Informe o cliente";

    @Override
    public void initialize(ClienteCreditoCliente constraintAnnotation) {

    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof CreditoCliente) {
            CreditoCliente credito = (CreditoCliente) value;
            // Only the presence of the linked ClienteFornecedor is tested, none of its fields.
            if (credito.getClienteFornecedor() == null) {
                return false;
            }
        }

        return true;
    }
}
