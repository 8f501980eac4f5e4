/*
 * Rejects sales documents whose recipient has the same CPF/CNPJ as the company returned by
 * EmpresaHelper.getEmpresaLogada(). isValid dispatches by runtime type to one helper each for
 * AuxiliarVenda, NotaFiscalConsumidor and CupomFiscal; null and any other type pass. Each helper
 * first compares the linked client or recipient record, then the CPF string stored on the
 * document, against the logged company's identifier. The company is read at call time, so the
 * result depends on which company is current when validation runs.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.DestinatarioIsEmissor;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class DestinatarioIsEmissorValidator implements ConstraintValidator<DestinatarioIsEmissor, Object> {

    public static final String MESSAGE = "Destinatário com identificação igual à identificação do emitente";

    @Override
    public void initialize(DestinatarioIsEmissor constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof AuxiliarVenda) {
            return isAuxiliarVendaValido(value);
        } else if (value != null && value instanceof NotaFiscalConsumidor) {
            return isNotaFiscalConsumidorValido(value);
        } else if (value != null && value instanceof CupomFiscal) {
            return isCupomFiscalValido(value);
        }

        return true;
    }

    private boolean isAuxiliarVendaValido(Object value) {
        AuxiliarVenda auxiliar = (AuxiliarVenda) value;

        // A linked client whose CPF/CNPJ equals the company's fails at once; with no linked client
        // this test is skipped.
        if (auxiliar.getClienteFornecedor() != null && auxiliar.getClienteFornecedor().getCpfCnpj().equals(EmpresaHelper.getEmpresaLogada().getCliFor().getCpfCnpj())) {
            return false;
        }

        // A null CPF passes. Otherwise it must differ from the company's identifier by exact
        // string equality, so two spellings of the same number with different formatting count as
        // different.
        return auxiliar.getCpfCliente() == null || !auxiliar.getCpfCliente().equals(EmpresaHelper.getEmpresaLogada().getCliFor().getCpfCnpj());

    }

    private boolean isNotaFiscalConsumidorValido(Object value) {
        NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) value;

        if (notaFiscalConsumidor.getDestinatario() != null && notaFiscalConsumidor.getDestinatario().getCpfCnpj().equals(EmpresaHelper.getEmpresaLogada().getCliFor().getCpfCnpj())) {
            return false;
        }

        return notaFiscalConsumidor.getCpfDestinatario() == null || !notaFiscalConsumidor.getCpfDestinatario().equals(EmpresaHelper.getEmpresaLogada().getCliFor().getCpfCnpj());
    }

    private boolean isCupomFiscalValido(Object value) {
        CupomFiscal cupomFiscal = (CupomFiscal) value;

        if (cupomFiscal.getDestinatario() != null && cupomFiscal.getDestinatario().getCpfCnpj().equals(EmpresaHelper.getEmpresaLogada().getCliFor().getCpfCnpj())) {
            return false;
        }

        return cupomFiscal.getCpfDestinatario() == null || !cupomFiscal.getCpfDestinatario().equals(EmpresaHelper.getEmpresaLogada().getCliFor().getCpfCnpj());
    }
}
