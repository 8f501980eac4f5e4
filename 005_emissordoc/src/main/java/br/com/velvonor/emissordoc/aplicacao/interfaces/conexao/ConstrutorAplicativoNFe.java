package br.com.velvonor.emissordoc.aplicacao.interfaces.conexao;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Builder for NF-e clients. Because it extends both the executable contract and
 * ConstrutorConfiguracoes, a builder is itself usable as a client and must implement every
 * operation.
 */
public interface ConstrutorAplicativoNFe extends AplicativoExecutavelNFe,ConstrutorConfiguracoes{

    /**
     * Gera uma nova implementação da calsse AplicativoExecutavel.
     * @return Aplicativo contruido.
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public AplicativoExecutavelNFe construirAplicativo() throws IOException,GeneralSecurityException;

}
