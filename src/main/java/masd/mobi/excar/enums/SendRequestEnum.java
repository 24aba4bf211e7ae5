/*
 * Five kinds of request a user can send, such as pricing or insurance.
 */
package masd.mobi.excar.enums;

public enum SendRequestEnum {
	PRICING_REQUEST,
	DRIVING_REGISTRATION,
	INSURANCE_CACULATE,
	BANK_HELP,
	ACCREDITATION_REQUEST
}
