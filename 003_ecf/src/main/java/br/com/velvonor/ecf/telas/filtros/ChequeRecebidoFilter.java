/*
 * Decides whether a received-cheque row stays in a JFace viewer. It loads the full ChequeRecebido
 * from the id in column 0 and tests its fields against searchString, then the document numbers of
 * the accounts paid and received with it. Each call builds its own ContaPagarReceberService and
 * ChequeRecebidoService. It fetches the cheque and both account lists before any test and returns
 * true at the first full match.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;

public class ChequeRecebidoFilter extends VelvonorFilter {

    @Override
    public boolean select( Viewer viewer, Object parentElement, Object element ){
        if( verificarNull() ){
            return true;
        }

        Object[] obj = ( Object[] ) element;



        // A row without an id is always kept, since there is nothing to look up.
        if(obj[0] == null){
            return true;
        }

        // The services are created per element, so filtering n rows with ids performs n cheque
        // lookups and 2n account queries.
        ContaPagarReceberService service = new ContaPagarReceberService();
        ChequeRecebidoService chequeRService = new ChequeRecebidoService();

        // The id in column 0 is parsed with Long.valueOf, so it must be a plain integer in text
        // form.
        ChequeRecebido chequeRecebido = chequeRService.find(Long.valueOf(obj[0].toString()));

        List<ContaPagarReceber> contasRec = service.findContasRecebidasChequeRecebido(chequeRecebido);

        List<ContaPagarReceber> contasPag = service.findContasPagasChequeRecebido(chequeRecebido);

        if(chequeRecebido.getNumero() != null && chequeRecebido.getNumero().toString().toLowerCase().matches(searchString)){
            return true;
        }
        // This date is compared in its toString form, while the pre-dated date further down goes
        // through FormatterHelper.formatDate.
        if(chequeRecebido.getData() != null && chequeRecebido.getData().toString().toLowerCase().matches(searchString)){
            return true;
        }
        // Commas in the search are turned into dots, so 150,00 is tried as 150.00 against the
        // stored value.
        if(chequeRecebido.getValor() != null &&
                chequeRecebido.getValor().toString().toLowerCase().matches(searchString.replace(',','.'))){
            return true;
        }

        if(chequeRecebido.getConta() != null && chequeRecebido.getConta().toLowerCase().matches(searchString)){
            return true;
        }
        // Sender, recipient, client name and observation are compared after accent normalization
        // on both sides.
        if(chequeRecebido.getDe() != null &&
                FormatterHelper.normalizarString(chequeRecebido.getDe().toLowerCase()).matches(
                        FormatterHelper.normalizarString(searchString))){
            return true;
        }
        if(chequeRecebido.getPara() != null && !chequeRecebido.getPara().isEmpty() &&
                FormatterHelper.normalizarString(chequeRecebido.getPara().toLowerCase()).matches(
                        FormatterHelper.normalizarString(searchString))){
            return true;
        }
        if(chequeRecebido.getCliente() != null &&
                FormatterHelper.normalizarString(chequeRecebido.getCliente().getNome().toLowerCase()).matches(
                        FormatterHelper.normalizarString(searchString))){
            return true;
        }
        if(chequeRecebido.getPreDatado() != null &&
                FormatterHelper.formatDate(chequeRecebido.getPreDatado()).matches(searchString)){
            return true;
        }
        // Paid accounts are checked before received ones. A cheque with no linked accounts skips
        // both loops.
        if(contasPag.size() > 0){
            for(ContaPagarReceber contaPagarReceber : contasPag){
                if(contaPagarReceber.getNumeroDocumento() != null &&
                        contaPagarReceber.getNumeroDocumento().toString().toLowerCase().matches(searchString)){
                    return true;
                }
            }
        }
        if(contasRec.size() > 0){
            for(ContaPagarReceber contaPagarReceber : contasRec){
                if(contaPagarReceber.getNumeroDocumento() != null && contaPagarReceber.getNumeroDocumento().toString().
                        toLowerCase().matches(searchString)){
                    return true;
                }
            }

        }

        if(chequeRecebido.getObservacao() != null && !chequeRecebido.getObservacao().isEmpty() &&
                FormatterHelper.normalizarString(chequeRecebido.getObservacao().toLowerCase()).matches(
                        FormatterHelper.normalizarString(searchString))){
            return true;
        }

        return false;
    }
}
