/*
 * Filters OrdemServico rows for a JFace viewer; each row is an Object[] read by fixed position: 9
 * client, 10 product, 5 client document, 1 status, 13 total, 16 observation and 7 deadline. The
 * first non-null column whose text fully matches searchString as a regular expression accepts the
 * row. Client and observation go through FormatterHelper.normalizarString on both sides and
 * product is lower-cased, while document and status description are matched as they are.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class OrdemServicoFilterOptimized extends VelvonorFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (verificarNull())
            return true;

        Object[] ordemServico = ((Object[]) element);
        
        // FILTRA POR CLIENTE
        if (ordemServico[9] != null && !ordemServico[9].toString().isEmpty()) {
            if (FormatterHelper.normalizarString(ordemServico[9].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
                return true;
        }

        // FILTRA POR PRODUTO
        if (ordemServico[10] != null) {
            if (ordemServico[10].toString().toLowerCase().matches(searchString))
                return true;
        }

        // FILTRA PELO DOCUMENTO DO CLIENTE
        if (ordemServico[5] != null) {
            if (ordemServico[5].toString().matches(searchString))
                return true;
        }

        // FILTRA PELO STATUS
        if (ordemServico[1] != null) {
            // Column 1 holds a Status constant name, which valueOf turns into the enum. A name
            // with no constant throws IllegalArgumentException.
            if (Status.valueOf(ordemServico[1].toString()).getDescricao().matches(searchString))
                return true;
        }

        // FILTRA PELO VALOR TOTAL
        if (ordemServico[13] != null) {
            if (ordemServico[13].toString().replace(".", ",").matches(searchString))
                return true;
        }

        // FILTRA POR OBSERVACAO
        if (ordemServico[16] != null && !ordemServico[16].toString().isEmpty()) {
            if (FormatterHelper.normalizarString(ordemServico[16].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString)))
                return true;
        }

        // FILTRA POR PRAZO
        try {
            if (ordemServico[7] != null) {
                DateFormat df = DateFormat.getDateInstance();
                // The deadline is parsed as yyyy-MM-dd and reprinted in the default locale's date
                // style. Unparseable text ends the filter with false, the same result as when
                // nothing matched.
                if (df.format(new SimpleDateFormat("yyyy-MM-dd").parse(ordemServico[7].toString())).toString().matches(searchString))
                    return true;
            }
        } catch (ParseException e) {
            return false;
        }

        return false;

    }
}
