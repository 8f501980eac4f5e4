/*
 * Checks that a client/supplier record has the document number and address fields needed to issue
 * a document, and removes repeated addresses from a list. validarDadosCliFor collects one message
 * per missing or bad field and throws a single ValidationException holding all of them.
 * validarCliForEmissao and isCliForValido turn that exception into a boolean, and the first also
 * offers the user an edit dialog. The docID argument names the calling screen and relaxes two
 * checks for a fixed set of screen IDs.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.telas.dialogs.ClienteFornecedorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;

public abstract class ClienteFornecedorHelper {

  /**
   * On failure with a non-null record, the user is asked whether to edit it, and
   * ClienteFornecedorDialog opens on that same object. An OK close returns true without running
   * the checks again; No, Cancel or a null record return false.
   */
  public static boolean validarCliForEmissao(ClienteFornecedor cliFor, String docID){
    try {
      validarDadosCliFor(cliFor, docID);
      return true;
    } catch (ValidationException e) {
      if (cliFor == null) {
        NotifierHelper.notifyErro("Ocorreu um erro", "Informe um cliente/fornecedor.");
        return false;
      }
      if (MessageHelper.openQuestionWarnYesNo("Cadastro do Cliente/Fornecedor incompleto para emissão.\nDeseja alterá-lo para continuar?") == IDialogConstants.YES_ID) {
        ClienteFornecedorDialog dialog = new ClienteFornecedorDialog(cliFor);
        if (dialog.open() == Dialog.OK) {
          return true;
        }
      }
      return false;
    }
  }

  public static boolean isCliForValido(ClienteFornecedor cliFor) {
    try {
      // An empty docID matches none of the exempt screen IDs, so here the all-zero CPF is rejected
      // and the CEP is required.
      validarDadosCliFor(cliFor, "");
      return true;
    } catch (ValidationException e) {
      Logger.getLogger(ClienteFornecedorHelper.class).info("Cliente possuí cadastro invalido");
      return false;
    }
  }

  /**
   * docID must be non-null whenever the all-zero CPF or an empty CEP is met, because it is
   * dereferenced there. The CPF/CNPJ checks form one else-if chain, so they add at most one
   * message.
   */
  public static void validarDadosCliFor(ClienteFornecedor cliFor, String docID) throws ValidationException {
    StringBuilder erro = new StringBuilder();
    if (cliFor == null) {
      // A null record throws with an empty message before any field is read.
      throw new ValidationException(erro.toString(), null);
    } else if (StringUtils.isEmpty(cliFor.getCpfCnpj())) {
      erro.append("Informe o CPF/CNPJ").append("\n");
    } else if (cliFor.getCpfCnpj().equals("00000000000") && (!docID.equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor") && !docID.equals("br.com.velvonor.notaContabil.notaContabilEditor") && !docID.equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor"))) {
      erro.append("CPF inválido").append("\n");
    } else if (cliFor.getCpfCnpj().length() == 11) {
      if (!CpfValidator.isCPF(cliFor.getCpfCnpj())) {
        erro.append("CPF inválido").append("\n");
      }
    } else if (cliFor.getCpfCnpj().length() == 14) {
      CnpjValidator cnpjValidator = new CnpjValidator();
      if (!cnpjValidator.isValid(cliFor.getCpfCnpj(), null)) {
        erro.append("CNPJ inválido").append("\n");
      }
    } else {
      erro.append("Número informado no campo CPF/CNPJ é inválido").append("\n");
    }

    // Only two screen IDs waive the CEP, so the third ID that is exempt from the CPF rule still
    // needs one.
    if (StringUtils.isEmpty(cliFor.getCep()) && (!docID.equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor") && !docID.equals("br.com.velvonor.notaContabil.notaContabilEditor"))) {
      erro.append("Informe o CEP").append("\n");
    }
    if (StringUtils.isEmpty(cliFor.getBairro())) {
      erro.append("Informe o bairro").append("\n");
    }
    if (StringUtils.isEmpty(cliFor.getEndereco())) {
      erro.append("Informe o endereço").append("\n");
    }
    if (cliFor.getMunicipio() == null) {
      erro.append("Informe o município").append("\n");
    }
    if (StringUtils.isEmpty(cliFor.getNumero())) {
      erro.append("Informe o número").append("\n");
    }
    // Example: a valid CPF with empty bairro and numero throws "Informe o bairro\nInforme o
    // número\n".
    if (erro.length() > 0) {
      throw new ValidationException(erro.toString(), null);
    }
  }

  /**
   * Keeps the first of each group of equal addresses in input order, comparing each candidate with
   * every address already kept. A null list throws NullPointerException, and null entries collapse
   * into one.
   */
  public static List<Endereco> getEnderecosDistincts(List<Endereco> outrosEnderecos) {
    List<Endereco> enderecos = new ArrayList<>();
    for (Endereco endereco : outrosEnderecos) {
      if (!getEnderecoIgual(enderecos, endereco)) {
        enderecos.add(endereco);
      }
    }
    return enderecos;
  }

  public static boolean getEnderecoIgual(List<Endereco> enderecos, Endereco endereco) {
    for (Endereco e : enderecos) {
      if (isEnderecoIgual(e, endereco))
        return true;
    }
    return false;
  }

  /**
   * Two nulls are equal, and one null against a non-null is not. Otherwise all nine fields must
   * match by Objects.equals, so a null field never equals an empty string.
   */
  public static boolean isEnderecoIgual(Endereco endereco1, Endereco endereco2) {
    if (endereco1 == null && endereco2 == null) {
      return true;
    } else if (endereco1 != null && endereco2 != null) {
      boolean identificacao = Objects.equals(endereco1.getIdentificacao(), endereco2.getIdentificacao());
      boolean cep = Objects.equals(endereco1.getCep(), endereco2.getCep());
      boolean endereco = Objects.equals(endereco1.getEndereco(), endereco2.getEndereco());
      boolean bairro = Objects.equals(endereco1.getBairro(), endereco2.getBairro());
      boolean municipio = Objects.equals(endereco1.getMunicipio(), endereco2.getMunicipio());
      boolean numero = Objects.equals(endereco1.getNumero(), endereco2.getNumero());
      boolean referencia = Objects.equals(endereco1.getReferencia(), endereco2.getReferencia());
      boolean inscricaoEstadual = Objects.equals(endereco1.getInscricaoEstadual(), endereco2.getInscricaoEstadual());
      boolean complemento = Objects.equals(endereco1.getComplemento(), endereco2.getComplemento());
      if (identificacao && cep && endereco && bairro && municipio && numero && referencia && inscricaoEstadual && complemento) {
        return true;
      }
    }
    return false;
  }
}
