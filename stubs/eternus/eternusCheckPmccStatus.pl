# Stand-in for the Eternus storage system: eternusCheckPmccStatus.pl IP SITE writes
# <RootDrive>/SITE/Eternus_IP/eternusPmccStatus.txt: Status:ON or Status:OFF, or an Error line when no device answers.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use EternusDevice;

my ($ip, $site) = @ARGV;
my $device = EternusDevice::device($ip);
EternusDevice::write_file(EternusDevice::probe_folder($ip, $site) . '/eternusPmccStatus.txt',
	$device ? "Status:$device->{Pmcc}" : "Error: no Eternus storage system answers at $ip");
