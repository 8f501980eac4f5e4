/*
 * Picks the SAT service for the logged company's configured provider: the ACBr monitor or the
 * maker's library, each taken from its own getInstance. Missing preferences or a null provider
 * raise PreferenciasInvalidasException before any provider is looked at, and any other provider
 * value raises CupomFiscalSATException. The class has only static use.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.acbr.ACBrMonitor;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.dll.EquipamentoSAT;

import org.apache.log4j.Logger;

public class CFeSATServicesFactory {

    private static Logger log = Logger.getLogger(CFeSATServicesFactory.class);

    /**
     * Throws even if reached through reflection, so the factory is never instantiated.
     */
    private CFeSATServicesFactory() {
        throw new IllegalStateException("Factory class");
    }

    public static AbstractCFeSATService getAbstractCFeSATService() throws PreferenciasInvalidasException, CupomFiscalSATException {

        // Both checks come before the switch, so the switch never sees a null provider.
        if ((PreferenciaHelper.getPreferenciaEmpresaLogada() == null)
                || (PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorCfeSAT() == null)) {
            throw new PreferenciasInvalidasException();
        }

        AbstractCFeSATService webservice = null;

        ProvedorCfeSATEnum provedor = PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorCfeSAT();
        log.debug("Utilizando o provedor de CF-e SAT " + provedor.getDescricao());

        switch (provedor) {

            case ACBR_MONITOR:
                webservice = ACBrMonitor.getInstance();
                break;

            case DLL_FABRICANTE:
                webservice = EquipamentoSAT.getInstance();
                break;

            // Covers provider values with no service class.
            default:
                log.error("A fábrica não pode criar a classe concreta correta");
                throw new CupomFiscalSATException("Não encontrado os parâmetros corretos");
        }

        log.debug("Factory creating concrete class: " + webservice.getClass().getSimpleName());
        return webservice;
    }

}
