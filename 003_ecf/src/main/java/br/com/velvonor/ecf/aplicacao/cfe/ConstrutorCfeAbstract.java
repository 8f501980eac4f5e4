package br.com.velvonor.ecf.aplicacao.cfe;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.emissordoc.aplicacao.enuns.SoftwareHouseEnum;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Classe abstrata para criação construtora de cfe.
 * 
 */
public abstract class ConstrutorCfeAbstract extends ConstrutorJaxbAbstract {

    private Logger log = Logger.getLogger(ConstrutorCfeAbstract.class);

    protected boolean ambienteTestes = true;

    protected SatFiscal parametroCupomFiscal;

    /**
     * Constrói envio de venda.
     * 
     * @param cupomFiscal
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws JAXBException
     * @throws TransformerException
     */
    public abstract String getCfeEnvioVenda(CupomFiscal cupomFiscal) throws SAXException, IOException,
            ParserConfigurationException, JAXBException, TransformerException;

    /**
     * Constrói envio do cancelamento (SAT).
     * @param cupomFiscal
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws JAXBException
     * @throws TransformerException
     */
    public abstract String getCfeEnvioCancelamento(CupomFiscal cupomFiscal) throws SAXException, IOException,
            ParserConfigurationException, JAXBException, TransformerException;

    /**
     * Construtor
     */
    public ConstrutorCfeAbstract() {
        // The constructor loads the SAT parameters and the environment flag once, so a change of
        // company preference after construction is not seen until verificarAmbiente is called
        // again.
        verificarAmbiente();
    }

    /**
     * Verifica o ambiente da Empresa para Teste ou Produção.
     */
    public void verificarAmbiente() {
        try {
            parametroCupomFiscal = EmpresaHelper.getSATFiscal();
            // ambienteTestes stays true unless the logged-in company's SAT environment is read and
            // differs from TESTES, so a failed lookup leaves the builder in test mode.
            ambienteTestes = PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT()
                    .equals(AmbienteCupomFiscalEnum.TESTES);
        } catch (Exception e) {
            log.error("Ocorreu um erro ao buscar as preferências", e);
            NotifierHelper.notifyErro("Ocorreu um erro", e.getMessage(), e);
        }
    }

    /**
     * Recupera o CNPJ da SoftwereHouse.
     * @return
     */
    public String getCnpjSoftwareHouse() {
        // In test mode the CNPJ comes from the SAT parameters, which must have loaded, otherwise
        // this call throws NullPointerException.
        if (ambienteTestes) {
            return parametroCupomFiscal.getCnpjSoftwareHouseTeste();
        }
        return SoftwareHouseEnum.CNPJ.getValue();
    }
}
