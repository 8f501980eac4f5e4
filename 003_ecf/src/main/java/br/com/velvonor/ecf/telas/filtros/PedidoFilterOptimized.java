/*
 * Filters order rows for a JFace viewer. Each row is an Object[] read by fixed position: 8
 * observation, 9 order number, 1 status, 3 CPF or CNPJ, 12 total, 14 proposal type and 7 validity.
 * Each non-null column is tested in that order against searchString as a whole-string regular
 * expression, and the first hit accepts the row. Observation and proposal type pass through
 * FormatterHelper.normalizarString on both sides; the other text columns are lower-cased.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class PedidoFilterOptimized extends VelvonorFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (verificarNull())
            return true;

        Object[] pedido = ((Object[]) element);

        // FILTRA POR OBSERVACAO
        if (pedido[8] != null && !pedido[8].toString().isEmpty()) {
            if (FormatterHelper.normalizarString(pedido[8].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
                return true;
        }

        // FILTRA POR NUMERO PEDIDO VEUS
        if (pedido[9] != null) {
            if (pedido[9].toString().toLowerCase().matches(searchString))
                return true;
        }

        // FILTRA PELO STATUS
        if (pedido[1] != null) {
            if (pedido[1].toString().toLowerCase().matches(searchString))
                return true;
        }

        // FILTRA PELO DOC ( CPF , CNPJ)
        if (pedido[3] != null) {
            if (pedido[3].toString().toLowerCase().matches(searchString))
                return true;
        }

        // FILTRA PELO VALOR TOTAL
        if (pedido[12] != null) {
            // Dots become commas, so a total whose text is "1500.00" is matched as "1500,00".
            if (pedido[12].toString().replace(".", ",").matches(searchString))
                return true;
        }
        
        // FILTRA POR TIPO PROPOSTA
        if (pedido[14] != null && !pedido[14].toString().isEmpty()) {
            if (FormatterHelper.normalizarString(pedido[14].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
                return true;
        }
        
        // FILTRA POR VALIDADE
        try {
            if (pedido[7] != null) {
                DateFormat df = DateFormat.getDateInstance();
                // Validity text in yyyy-MM-dd form is reprinted in the default locale's date
                // style. Text that fails to parse returns false.
                if (df.format(new SimpleDateFormat("yyyy-MM-dd").parse(pedido[7].toString())).toString().matches(searchString))
                    return true;
            }
        } catch (ParseException e) {
            return false;
        }

        return false;

    }
}
