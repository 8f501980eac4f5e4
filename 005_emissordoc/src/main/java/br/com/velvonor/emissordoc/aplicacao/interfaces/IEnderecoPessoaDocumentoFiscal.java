/*
 * Address fields of a fiscal document party, linking to its municipality and carrying the state
 * registration number.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces;

public interface IEnderecoPessoaDocumentoFiscal {

    String getEndereco();

    String getNumero();

    String getBairro();

    String getComplemento();

    String getCep();

    IMunicipioDocumentoFiscal getMunicipio();

    String getInscricaoEstadual();
}
