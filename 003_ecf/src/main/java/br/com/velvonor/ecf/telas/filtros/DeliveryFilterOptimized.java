/*
 * Runs the delivery search over an Object[] row, reading fields by fixed index. Slots 4, 6 and 15
 * go through normalizarString, and slot 11 has its dots turned into commas. Slot 3 is parsed and
 * reformatted as a date, slot 5 is lowercased, and slot 10 is mapped to a StatusDeliveryEnum so
 * that its description can be matched.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.Viewer;

public class DeliveryFilterOptimized extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) return true;
		
		Object[] delivery = (Object[]) element;
		
		if(delivery == null) return false;
    	
    	if(delivery[4] != null && !delivery[4].toString().isEmpty() && FormatterHelper.normalizarString(delivery[4].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) return true;
    	if(delivery[11] != null && delivery[11].toString().replace(".", ",").matches(searchString)) return true;
    	
    	try {
			// Slot 3 must read as yyyy-MM-dd HH:mm, and it is rendered again by the default
			// DateFormat date instance before matching. On a parse failure the row is dropped at
			// once, so slots 5, 10, 6 and 15 are never checked.
			if(delivery[3] != null && DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(delivery[3].toString())).toString().matches(searchString)) return true;
		} catch (ParseException e) {
			return false;
		}
    	
    	if(delivery[5] != null && delivery[5].toString().toLowerCase().matches(searchString)) return true;
    	if(delivery[10] != null && StatusDeliveryEnum.valueOf(delivery[10].toString()).getDescricao().matches(searchString)) return true;
    	if(delivery[6] != null && !delivery[6].toString().isEmpty() && FormatterHelper.normalizarString(delivery[6].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) return true;
    	if(delivery[15] != null && !delivery[15].toString().isEmpty() && FormatterHelper.normalizarString(delivery[15].toString().toLowerCase()).matches(FormatterHelper.normalizarString(searchString))) return true;
    	
		return false;
	}
}
