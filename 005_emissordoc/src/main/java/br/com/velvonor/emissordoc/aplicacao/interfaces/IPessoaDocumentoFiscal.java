package br.com.velvonor.emissordoc.aplicacao.interfaces;

import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;

/**
 * Pessoa relacionada no documento fiscal, pode ser o emitente ou destinatario
 * da nota
 *
 */
public interface IPessoaDocumentoFiscal extends IEnderecoPessoaDocumentoFiscal {
    /**
     * Tipo pessoa
     */
    TipoPessoaDocumentoFiscalEnum getTipoPessoa();

    /**
     * Holds a CPF or a CNPJ according to getTipoPessoa.
     */
    String getCpfCnpj();

    String getInscricaoMunicipal();

    /**
     * Identificação contribuição ICMS
     */
    IdentificacaoContribuicaoICMSEnum getIdentificacaoContribuicaoICMS();

    /**
     * Inscrição Estadual.
     */
    @Override
    String getInscricaoEstadual();

    /**
     * SUFRAMA registration, when the person has one.
     */
    String getInscricaoSuframa();

    /**
     * Nome da pessoa, razão social.
     */
    String getRazaoSocial();

    String getNomeFantasia();

    String getEmail();

    String getTelefone();

    /**
     * País
     */
    IPaisPessoaDocumentoFiscal getPais();

    /**
     * Identificação estrangeira
     *
     */
    String getIdentificacaoEstrangeira();

    /**
     * @return se a pessoa é exterior.
     */
    default boolean isExterior() {
        // Null country is treated as domestic, so a person without a country never counts as
        // foreign.
        if(getPais() == null){
            return false;
        }
        // Delegates to the name check in IPaisPessoaDocumentoFiscal.
        return getPais().isExterior();
    }
}
